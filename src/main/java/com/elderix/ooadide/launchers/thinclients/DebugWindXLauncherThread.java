/*
 * Runs a debug launch in which both the host and the client are debugged, naming each debug
 * connection as it arrives. run starts a server-socket listener on the request and event ports,
 * sleeps a second, starts the command line in the working directory, starts a second listener and
 * then blocks until the process exits. notifyProvideXConnect counts connections: the first is
 * labeled as the client and the second as the host before the base class handles it.
 */
package com.elderix.ooadide.launchers.thinclients;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.launchers.debug.communication.DebugLauncherThread;
import com.elderix.ooadide.launchers.debug.communication.ServerSocketThread;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.net.Socket;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

public class DebugWindXLauncherThread extends DebugLauncherThread {
/**
 * Number of connections seen; run resets it to 0 before the listeners start.
 */
int ctr;
/**
 * Keeps the name passed to the constructor, because notifyProvideXConnect overwrites name.
 */
String fActualName;

	public DebugWindXLauncherThread (String workingDir, int requestPort, ConsoleDisplayManager console
			, String name, int eventPort, String commandLine, ILaunch launch, String args) {
		super(workingDir, requestPort, console, name, eventPort, commandLine, launch, args);
		fActualName = name;
	}
	@Override
	public void run() {
		console.println("Debugging: " + name, 1);
		if ( !args.equals("") ) {
			console.println("Arguments: " + args, 1);
		}
		try {
			ctr = 0;
			ServerSocketThread ssThread = new ServerSocketThread(this, requestPort, eventPort);
        	ssThread.start();
        	try {
    			sleep(1000);
    		} catch (InterruptedException ie) {
    			ie.printStackTrace();
    		}
			File workingDirectory = new File(workingDir);
			process = Runtime.getRuntime().exec(DebugPlugin.parseArguments(commandLine), null, workingDirectory);		// start process
			ServerSocketThread ssThread2 = new ServerSocketThread(this, requestPort, eventPort);
        	ssThread2.start();
			process.waitFor();
		} catch ( Exception e ) {
			PvxUtil.showErrorDialogue("Error Debugging","Could not launch "+commandLine);
		}
	}
	/**
	 * @see DebugLauncherThread#notifyProvideXConnect(Socket, Socket)
	 */
	@Override
	public void notifyProvideXConnect(Socket fRequestSocket, Socket fEventSocket) {
		ctr++;
		if ( ctr == 1 ) {
			// With "*ntslave" in the command line, the label is "Client: " plus everything from
			// that token on; otherwise, including for "*client" command lines, the original name
			// is used.
			final int pos = commandLine.indexOf("*ntslave");
			if ( pos > 0 )  {
				name = "Client: "+commandLine.substring(pos);
			}
			else {
				name = "Client: "+fActualName;
			}
		}
		else if ( ctr == 2 ) {
			name = "Host: "+fActualName;
		}
		// A third or later connection keeps the last label set.
		super.notifyProvideXConnect(fRequestSocket, fEventSocket);
	}

}
