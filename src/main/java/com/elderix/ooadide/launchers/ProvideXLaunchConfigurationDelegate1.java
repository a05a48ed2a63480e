/*
 * Starts a program from a launch configuration, either as a plain run or under the debugger.
 * launch reads the project, program, executable and working directory attributes, then builds one
 * command line string through generateCommandLine, which uses getWindowState and getIniFileName.
 * In debug mode the line carries the DebugServer request and event ports and is passed to a
 * DebugLauncherThread. Otherwise runPrgInThread executes it on a new thread and registers the
 * process with the launch, so launch returns without waiting for the program.
 */
package com.elderix.ooadide.launchers;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.launchers.debug.communication.DebugLauncherThread;
import com.elderix.ooadide.launchers.debug.communication.DebugServer;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class ProvideXLaunchConfigurationDelegate1 implements ILaunchConfigurationDelegate {

	/**
	 * Launch the configuration.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
		console.clear();
		String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", "");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project == null) {
			console.println("Project " + projectName + " not found", 4);
			return;
		}
		String prgName = configuration.getAttribute("ATTR_PROGRAM_NAME", "");

		String defPrg = new Path(PvxUtil.getDefaultPvxPath()).toOSString();
		String prg = configuration.getAttribute("ATTR_LAUNCHER_PVX_EXE", defPrg);
		String outDir = RunUtil.getOutputDirectory(project);

		// When the attribute is unset, the working directory falls back to the project's output
		// directory.
		String workingDir = configuration.getAttribute("ATTR_LAUNCHER_WORKING_DIR", outDir);
		// When the project has no local file-system location, nothing is launched and no message
		// is printed.
		if (project.getLocation() != null) {
			String prgArgs = configuration.getAttribute("ATTR_PROGRAM_ARGS", "");

			boolean isDebugMode = mode.equals("debug");
			if (isDebugMode) {
				try {
					// Any exception while fetching the ports or building the command line, or
					// while starting the debug thread, ends in the same socket error dialog.
					int requestPort = DebugServer.getDefault().getRequestPort();
					int eventPort = DebugServer.getDefault().getEventPort();

					String commandLine = generateCommandLine(configuration, launch, console, project, prgName, prg, requestPort, eventPort);
					if (commandLine != null) {
						debugProcess(console, project, prgName, prgArgs, commandLine, mode, launch, requestPort, eventPort, workingDir);
					}
				} catch (Exception e) {
					PvxUtil.showErrorDialogue("Debug Launcher Error", "Could not find open socket");
				}
			}
			else {
				// Passing -1 for both ports makes generateCommandLine leave out the -e: option.
				String commandLine = generateCommandLine(configuration, launch, console, project, prgName, prg, -1, -1);
				runPrgInThread(console, project, prgName, prgArgs, commandLine, workingDir, launch);
			}
		}
	}
	
	/**
	 * Generate the command line array.
	 */
	public String[] generateCommandLineArray(ILaunchConfiguration configuration, ConsoleDisplayManager console, IProject project, String prgName, String prg) throws CoreException {
		String pvxIniFileName = getIniFileName(configuration, project);
		String prgArgs = configuration.getAttribute("ATTR_PROGRAM_ARGS", "");
		
		String[] retVal = new String[] {prg, getWindowState(configuration), pvxIniFileName, prgName};
		
		if(!prgArgs.equals("")) {
			// Arguments are split on commas, and StringTokenizer skips empty tokens, so with a
			// blank window state "a,,b" gives [prg, "  -rs ", ini, prgName, "-arg", "a", "b"].
			StringTokenizer toke = new StringTokenizer(prgArgs, ",");
			String[] args = new String[toke.countTokens() + 1];
			args[0] = "-arg";
			int ctr = 1;
			while (toke.hasMoreTokens()) {
				args[ctr++] = toke.nextToken();
			}
			
			String[] tmpRetVal = new String[retVal.length + args.length];
			System.arraycopy(retVal, 0, tmpRetVal, 0, retVal.length);
			System.arraycopy(args, 0, tmpRetVal, retVal.length, args.length);
			retVal = tmpRetVal;
			return retVal;
		}
		return retVal;
	}
	
	/**
	 * Generate the command line.
	 */
	public String generateCommandLine(ILaunchConfiguration configuration, ILaunch launch, ConsoleDisplayManager console, IProject project, String prgName, String prg, int requestPort, int eventPort) throws CoreException {
		// Quoting keeps an executable path that contains spaces as one token when
		// DebugPlugin.parseArguments later splits the line.
		prg = "\"" + prg + "\"";
		prg += getWindowState(configuration);
		
		// The option is added only when both ports are positive. For example, with ports 5000 and
		// 5001 and a blank window state, the line so far is "exe"  -rs -e:localhost;5000;5001;
		// which relies on the trailing space from getWindowState.
		if (requestPort > 0 && eventPort > 0) {
			prg += "-e:localhost;" + requestPort + ";" + eventPort + ";";
		}
		
		String pvxIniFileName = getIniFileName(configuration, project);
		prg += " \"" + pvxIniFileName + "\"";
		prg += " \"" + prgName +"\"";
		
		String prgArgs = configuration.getAttribute("ATTR_PROGRAM_ARGS", "");
		if(!prgArgs.equals("")) {
			// Unlike generateCommandLineArray, this appends the argument string as written, commas
			// included, e.g. -arg a,b.
			prg += " -arg " + prgArgs;
		}
		return prg;
	}

	public String getIniFileName(ILaunchConfiguration configuration, IProject project) {
		String customIniFile = "";
		try {
			customIniFile = configuration.getAttribute("ATTR_PROGRAM_INI_FILE", "");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		String pvxIniFileName = "";
		// A blank value, or the [Project Default] placeholder written by IniFileBlock.setDefaults,
		// selects the project's ini path from RunUtil. If reading the attribute fails,
		// customIniFile stays empty and the same fallback applies.
		if (customIniFile == null || customIniFile.trim().equals("") || customIniFile.trim().equals("[Project Default]")) {
			pvxIniFileName = RunUtil.getPathToIni(project);
		}
		else {
			pvxIniFileName = customIniFile;
		}
		return pvxIniFileName;
	}
	
	protected String getWindowState(ILaunchConfiguration configuration) throws CoreException {
		String windowState = configuration.getAttribute("ATTR_WINDOW_STATE", "");
		if (windowState == null || windowState.trim().equals("")) {
			// The padding lets the result be appended straight after the quoted executable.
			return "  -rs ";
		}
		return "  " + windowState + " "; 
	}
	
	/**
	 * Debug a process from command line.
	 */
	protected void debugProcess(ConsoleDisplayManager console, IProject project, final String prgName, final String prgArgs, final String commandLine, String mode, ILaunch launch, int requestPort, int eventPort, String workingDir) {
		
		try {
			// The thread gets the same ports that generateCommandLine put into commandLine.
			Thread prgThread = new DebugLauncherThread(workingDir, requestPort, console, prgName, eventPort, commandLine, launch, prgArgs);
			prgThread.start();
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}
	
	/**
	 * Run a process from command line.
	 */
	private void runPrgInThread(final ConsoleDisplayManager console, IProject project, final String prgName, final String prgArgs, final String commandLine, final String workingDir, final ILaunch launch) {
		try {
			// The separate thread lets launch return while this thread blocks in waitFor until the
			// program exits.
			Thread prgThread = new Thread() {
				public void run() {
					console.println("Running: " + prgName, 1);
					if (! prgArgs.equals("")) {
						console.println("Arguments: " + prgArgs, 1);
					}
					
					try {
						File workingDirectory = new File(workingDir);
						console.println("Command: " + commandLine, 1);
						console.println("Working directory: " + workingDirectory.getAbsolutePath(), 1);
						// parseArguments splits the line and keeps the quoted paths whole. The
						// null environment makes the child inherit this process's environment.
						Process prc = Runtime.getRuntime().exec(DebugPlugin.parseArguments(commandLine), null, workingDirectory);
						// On the launch, the program's output shows in its console.
						DebugPlugin.newProcess(launch, prc, prgName);
						prc.waitFor();
						console.println("Program exit", 1);
					}
					catch (IOException e) {
						// Failures from exec are reported only on the console, and the launch is
						// left without a process.
						console.println("Error launching " + prgName, 1);
					}
					catch (InterruptedException e) {
						console.println("Error while running " + prgName, 1);
					}
					
				}
			};
			prgThread.start();
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}
}
