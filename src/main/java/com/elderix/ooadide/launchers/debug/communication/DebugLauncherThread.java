/*
 * Starts a ProvideX debug session across two threads. run prints what is being debugged, starts a
 * ServerSocketThread to wait for the interpreter's connections, pauses one second, then starts the
 * interpreter from the command line in the working directory and blocks until it exits. Once both
 * sockets are accepted, the socket thread calls notifyProvideXConnect, which wraps the running
 * process as a debug process, creates a PVXDebugTarget, adds it to the launch and starts the
 * session on the two sockets. The process field is written by run and read by
 * notifyProvideXConnect.
 */
package com.elderix.ooadide.launchers.debug.communication;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.launchers.debug.model.PVXDebugTarget;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.net.Socket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class DebugLauncherThread extends Thread {

	protected final String workingDir;
	protected final int requestPort;
	protected final ConsoleDisplayManager console;
	protected String name;
	protected final int eventPort;
	protected final String commandLine;
	protected final ILaunch launch;
	protected final String args;
	protected Process process;
	protected IProcess debugProcess;

	public DebugLauncherThread(final String workingDir, final int requestPort, final ConsoleDisplayManager console, final String name, final int eventPort, final String commandLine, final ILaunch launch, final String args) {

		super();
		this.workingDir = workingDir;
		this.requestPort = requestPort;
		this.console = console;
		this.name = name;
		this.eventPort = eventPort;
		this.commandLine = commandLine;
		this.launch = launch;
		this.args = args;
		// Both ports go into the thread name so concurrent debug launches can be told apart.
		this.setName("DebugLauncherThread: " + requestPort + ";" + eventPort);
	}

	public void notifyProvideXConnect(final Socket fRequestSocket, final Socket fEventSocket) {

		String defName = null;
		final String defPrg = new Path(PvxUtil.getDefaultPvxPath()).toOSString();

		try {
			final String exePath = launch.getLaunchConfiguration().getAttribute("ATTR_LAUNCHER_PVX_EXE", defPrg);
			// The process label is the executable path plus both ports; for example, the path pvx
			// with ports 2000 and 2001 gives pvx:2000;2001.
			defName = exePath + ":" + requestPort + ";" + eventPort;
		} catch (final CoreException e) {
			e.printStackTrace();
		}

		// Reached when reading the launch attribute threw, in which case the launcher name is used
		// as the label.
		if (defName == null) {
			defName = this.name;
		}

		try {
			// Runs on the socket thread and needs process already set by run.
			debugProcess = DebugPlugin.newProcess(launch, process, defName);

			final PVXDebugTarget target = new PVXDebugTarget(launch, debugProcess, this.name);

			launch.addDebugTarget(target);

			target.startDebugSession(fRequestSocket, fEventSocket);

		} catch (final CoreException e) {
			PvxUtil.showErrorDialogue("Error Debugging", "Could not launch " + commandLine);
		}

	}

	@Override
	public void run() 
	{
		console.println("Debugging: " + this.name, 1);

		if (!args.equals("")) {
			console.println("Arguments: " + this.args, 1);
		}

		try
		{

			final ServerSocketThread ssThread = new ServerSocketThread(this,requestPort, eventPort);

			ssThread.start();

			try 
			{
				// Lets the socket thread open its listeners before the interpreter starts and
				// tries to connect.
				sleep(1000);
			} 
			catch (final InterruptedException e) 
			{
				e.printStackTrace();
			}

			final File workingDirectory = new File(workingDir);

			process = Runtime.getRuntime().exec(DebugPlugin.parseArguments(commandLine), null, workingDirectory);
			// This thread stays blocked until the interpreter exits, while the session proceeds on
			// the accepted sockets.
			process.waitFor();
		}
		catch(Exception e)
		{
			PvxUtil.showErrorDialogue("Error Debugging", "Could not launch " + commandLine);
		}
	}
}
