package com.elderix.ooadide.util;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.actions.IExtCommand;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.eventmanager.PvxRequestManager;
import com.elderix.ooadide.preferences.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RunUtil {
	public static final String PVXHELPER_DIR = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath();
	/**
	 * Every entry constant has the form <helper dir>ide_events.pvx;LABEL, for example
	 * ide_events.pvx;CALL_NOMADS. All of them are built when the class loads, so the plugin
	 * instance must exist before RunUtil is first touched.
	 */
	public static final String PVXENTRY_PRG = PVXHELPER_DIR + "ide_events.pvx;";

	public static final String NOMADS_PROGRAM = PVXENTRY_PRG + "CALL_NOMADS";
	public static final String DICT_MAINT_PROGRAM = PVXENTRY_PRG + "CALL_DICTMAINT";
	public static final String DICT_DATA_CLASS = PVXENTRY_PRG + "NOMADS_dictDataClass";
	public static final String IOLIST_SCANNER_PROGRAM = PVXENTRY_PRG + "CALL_GETDICTINFO";
	public static final String IT_PROGRAM = PVXENTRY_PRG + "CALL_IT";
	public static final String STRIPPER_PROGRAM = PVXENTRY_PRG + "CALL_STRIPLINENO";
	public static final String EXE_VERIFY_PROGRAM = PVXENTRY_PRG + "CALL_CHK_VERSION";
	public static final String PVX_CONSOLE = PVXENTRY_PRG + "CALL_CONSOLE";

	/**
	 * These two are plain program files with no ;LABEL suffix.
	 */
	public static final String NTHOST_PROGRAM = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath() + "PvxHost.pvx";
	public static final String LIB_SCANNER_PROGRAM = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath()
			+ "ide_libscanner.pvs";
	/**
	 * Set by runNtHost after a successful launch; null until then.
	 */
	private static String runningExecutable;

	/**
	 * Finds a contributed tool Properties is set prior to contributed tool running and contains: EVENT_LISTNR: IExtCommand
	 * 
	 * @param desc
	 */
	public static void invokeContributedTool(String desc) {
		invokeContributedTool(desc, false);
	}

	public static void invokeContributedTool(String desc, boolean wait) {
		Properties props = new Properties();
		boolean foundContribution = findMatchingContributedTool(desc, props);
		// With no matching tool, no event is fired.
		if (foundContribution)
			EventManager.handleEvent(wait, "EXT_EVENT", "EVENT_FIRED", props);
	}

	/**
	 * The first matching IExtCommand wins and other kinds of entries are skipped. props is only
	 * changed when a match is found.
	 */
	public static boolean findMatchingContributedTool(String desc, Properties props) {
		ArrayList extCmds = EventManager.getExtCommands();
		boolean retVal = false;
		for (int i = 0; i < extCmds.size(); i++) {
			Object possNxtCmd = extCmds.get(i);
			if (!(possNxtCmd instanceof IExtCommand))
				continue;
			IExtCommand iextCmd = (IExtCommand) possNxtCmd;
			if (iextCmd.getCommand().equals(desc)) {
				props.put("EVENT_LISTNR", iextCmd);
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	public static int getPvxExeVersion(String exePath) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IPath location = workspaceRoot.getLocation();
		// The output file is named from the workspace root's local timestamp and is written by the
		// version check program under the workspace location. It is deleted once read, and 0 means
		// no version could be read.
		String fileName = "exeVerify" + workspaceRoot.getLocalTimeStamp() + ".txt";
		String pathToFile = new Path(location + "/" + fileName).toOSString();
		verifyPvxExe(pathToFile, exePath);

		File verify = new File(pathToFile);
		int versionNumb = readVersionFromFile(verify);

		if (verify.exists())
			verify.delete();
		else {
			boolean dbChkVer = Boolean.parseBoolean(PreferenceManager.getBoolean("_bDebugChkVer"));
			File testExe = new File(exePath);
			if (!testExe.exists() && dbChkVer) {
				PvxUtil.writeToConsole("ProvideX executable does not exist!");
				PvxUtil.writeToConsole("Executable: " + exePath);
			}
		}

		return versionNumb;
	}

	private static int readVersionFromFile(File verify) {
		boolean dbChkVer = Boolean.parseBoolean(PreferenceManager.getBoolean("_bDebugChkVer"));
		if (verify.exists()) {
			BufferedReader reader = null;

			try {
				int pvxVersion;

				// In debug mode the file is read twice, once to echo it to the console and again
				// to parse it.
				if (dbChkVer) {
					PvxUtil.writeToConsole("Output from ChkVersion");
					reader = new BufferedReader(new FileReader(verify));
					String line = reader.readLine();
					while (line != null) {
						PvxUtil.writeToConsole(line);
						line = reader.readLine();
					}
					reader.close();
				}

				reader = new BufferedReader(new FileReader(verify));
				String line = reader.readLine();
				// Lines up to the [PVXVERSION] marker are skipped; the version sits two lines
				// after it.
				while (line != null && !line.equals("[PVXVERSION]")) {
					if (line.length() > 9) {
						String aValue = line.substring(2, 9);
						if (aValue.toUpperCase().equals("DBGINFO"))
							aValue = line.substring(10);
					}
					line = reader.readLine();
				}

				// No marker in the file means version 0; the finally block still closes the
				// reader.
				if (line == null)
					return 0;
				// The major version line is only checked for being numeric
				String majorVersionLine = reader.readLine();
				// Only the parse matters here; a non-numeric or missing line throws, is caught
				// below, and the method returns 0.
				Integer.parseInt(majorVersionLine);
				String versionLine = reader.readLine();
				pvxVersion = Integer.parseInt(versionLine.trim());
				return pvxVersion;
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
			if (dbChkVer)
				PvxUtil.writeToConsole("Could not create the ChkVersion information");
		return 0;
	}

	/**
	 * Valid only when the executable exists and the version check program actually produced its
	 * output file.
	 */
	public static boolean validateExecutable(String exePath) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IPath location = workspaceRoot.getLocation();
		String fileName = "exeVerify" + workspaceRoot.getLocalTimeStamp() + ".txt";
		String pathToFile = new Path(location + "/" + fileName).toOSString();
		boolean valid;
		File testExe = new File(exePath);
		if (testExe.exists()) {
			verifyPvxExe(pathToFile, exePath);

			File verify = new File(pathToFile);
			if (verify.exists()) {
				valid = true;
				verify.delete();
			}
			else
				valid = false;
		}
		else
			valid = false;
		return valid;
	}

	/**
	 * Runs the version check program with the given executable, writing its result to the output file.
	 * 
	 * @param output
	 * @param exeProgramPath
	 */
	public static final void verifyPvxExe(String output, String exeProgramPath) {
		// Waits for completion so the output file is finished before it is read. The event manager
		// is bypassed, so this is always a direct launch.
		RunUtil.runProgram(exeProgramPath, RunUtil.EXE_VERIFY_PROGRAM, RunUtil.EXE_VERIFY_PROGRAM, "", "", new String[] { output },
				true, false, null);
	}

	/**
	 * Runs the PvxHost program with the given socket.
	 */
	public static final boolean runNtHost(int socket) {
		// A socket of 5000 becomes the arguments {"5000", ""}.
		return RunUtil.runNtHost(new String[] { socket + "", "" });
	}

	public static final boolean runNtHost(String[] args) {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		String currentExe = PvxUtil.getDefaultPvxPath();

		// This is not a waiting launch, and the event manager is bypassed.
		boolean success = RunUtil.runProgram(currentExe, "RUN_HOST", NTHOST_PROGRAM, " -hd ", "", args, false,
				false, null);
		if (success) {
			RunUtil.setRunningExecutable(currentExe);
			// After a successful launch this pauses up to 500 ms on the plugin monitor, less if
			// that monitor is notified. An interrupt ends the pause and still returns true.
			synchronized (ProvideXOOADPlugin.getPvxPluginInstance()) {
				try {
					ProvideXOOADPlugin.getPvxPluginInstance().wait(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					return success;
				}
			}
			return true;
		}
		return success;
	}

	public static final void runIT(IFile file) {
		if (file == null)
			return;
		String fileLocation = file.getLocation().toOSString();
		Properties props = getStandardArgs(file.getProject());

		props.put("SourceFile", fileLocation);

		// The empty window state becomes "  -hd " on OS_WINDOWS.
		RunUtil.runProgram("RUN_IT", IT_PROGRAM, "", props.get("PROJECT_INI_FILE") + "", new String[]{
				props.get("PROJECT_INI_FILE") + "",
				props.get("P_PROJECT_SRC_DIRECTORY") + "",
				fileLocation
				}, false, props);
		}

	public static final void runLibScanner(IProject curProject, String pth, String libLog) {
		Properties props = getStandardArgs(curProject);

		props.put("SourceFile", pth);
		props.put("DomDir", libLog);

		RunUtil.runProgram("LIB_SCAN", LIB_SCANNER_PROGRAM, "", props.get("PROJECT_INI_FILE") + "", new String[]{
				props.get("PROJECT_INI_FILE") + "", 
				props.get("P_PROJECT_SRC_DIRECTORY") + "",
				pth, 
				libLog
		}, true, props);
	}

	public static void runIOListScanner(IProject curProject, String pth, String libLog) {
		Properties props = getStandardArgs(curProject);

		props.put("SourceFile", pth);
		props.put("DomDir", libLog);

		RunUtil.runProgram("IOLIST_SCAN", IOLIST_SCANNER_PROGRAM, "", props.get("PROJECT_INI_FILE") + "", new String[]{
				props.get("PROJECT_INI_FILE") + "",
				props.get("P_PROJECT_SRC_DIRECTORY") + "",
				pth,
				libLog
				}, true, props);
	}

	public static final void runNomads() {
		// No INI and no arguments; the default executable runs with -rs.
		RunUtil.runProgram("RUN_NOMADS", NOMADS_PROGRAM, " -rs ", "", null, false);
	}

	/**
	 * Processes the panel with NOMADS files.
	 * 
	 * @param evtName
	 * @param entryPoint
	 * @param project
	 * @param panel
	 * @param lib
	 * @param type
	 * @param outputLib
	 * @param waitForComplete
	 */
	public static final void processPanel(String evtName, String entryPoint, IProject project, String panel, String lib, String type, String outputLib,
			boolean waitForComplete) {
		// entryPoint becomes the label after the ';', the same as the constants above.
		String pvxHandler = PVXENTRY_PRG + entryPoint;

		Properties props = getStandardArgs(project);
		String nomadsExtImageDir = PvxUtil.getFileProperty(project, "_NOMADS_ExtImageDir").trim();

		// The called program reads these by position, so the order must not change.
		String args[] = new String[]{
				props.get("REQUEST_SOCKET") + "",			// Prog Arg[0] = Handling socket
				props.get("PROJECT_INI_FILE") + "",			// Prog Arg[1] = current INI file
				props.get("P_PROJECT_SRC_DIRECTORY") + "",	// Prog Arg[2] = SrcDir
				outputLib, 									// Prog Arg[3] = currently open lib
				lib, 										// Prog Arg[4] = actual program library for the selected screen
				panel, 										// Prog Arg[5] = selected panel
				type, 										// Prog Arg[6] = panel type
				nomadsExtImageDir 							// Prog Arg[7] = extended image directory
		};

		// Special Event (Non-block Update)- allow setting a different executable
		String projectExePath = null;		// Stays null unless a non-blocking executable is set, which selects the runProgram overload below
		String nomadsIniPath = null;
		String projectIniPath = null;
		// By default the project INI is used
		projectIniPath = props.get("PROJECT_INI_FILE")+"";
		// The NOMADS non-blocking event may replace the INI with an alternate one from the NOMADS preferences
		if (evtName.equals("NOMADS_NON_BLOCKING")) {
			projectExePath = PvxUtil.getFileProperty(project, "_NOMADS_AltExe").trim();
			if (projectExePath == null || projectExePath.equals(""))
				projectExePath = PvxUtil.getFileProperty(project, "pathPreference");	// INHERIT
			nomadsIniPath = PvxUtil.getFileProperty(project, "_NOMADS_AltIni").trim();
			if (nomadsIniPath != null && !nomadsIniPath.trim().equals(""))
				projectIniPath = nomadsIniPath;
		}
		// The explicit executable is only used when one was set above

		if (projectExePath == null || projectExePath.trim().equals(""))
			RunUtil.runProgram(evtName, pvxHandler, " -hd ", projectIniPath+"", args, waitForComplete, props);
		else
			RunUtil.runProgram(projectExePath, evtName, pvxHandler, " -hd ", projectIniPath+"", args, waitForComplete, true, props);
	}

	/**
	 * Project "Sales" gives <project location>/PVXSales.INI. A null project gives "", and then the
	 * OS_WINDOWS command has no INI part.
	 */
	public static final String getPathToIni(IProject project) {
		if (project == null)
			return "";
		String pathToIniFile = project.getLocation().toOSString();
		return new Path(pathToIniFile + "/PVX" + project.getName() + ".INI").toOSString();
	}

	public static void runStripper(IProject project, String fileLocation) {
		Properties props = getStandardArgs(project);

		props.put("SourceFile", fileLocation);
		RunUtil.runProgram("STRIP_LINE_NO", STRIPPER_PROGRAM, "", props.get("PROJECT_INI_FILE") + "", new String[]{
				props.get("PROJECT_INI_FILE") + "",
				props.get("P_PROJECT_SRC_DIRECTORY") + "",
				fileLocation
				}, true, props);
	}

	public static void runDictMaint(IProject project, String outputDir, String selectedFile) {
		Properties props = getStandardArgs(project);

		String args[] = new String[]{
				props.get("REQUEST_SOCKET") + "", 			// Prog Arg[0] = Handling socket
				props.get("PROJECT_INI_FILE") + "", 		// Prog Arg[1] = current INI file
				props.get("P_PROJECT_SRC_DIRECTORY") + "",	// Prog Arg[2] = SrcDir
				outputDir, 									// Prog Arg[3] = currently open lib
				selectedFile 								// Prog Arg[4] = actual program library for the selected screen
		};

		// A blank project executable falls back to the default path. The event manager is not
		// tried, so this is always a direct launch.
		String projectExePath = PvxUtil.getFileProperty(project, "pathPreference");
		// Attempting to load a project-specific executable path
		if (projectExePath == null || projectExePath.trim().equals(""))
			// If blank, get the default executable path
			projectExePath = PvxUtil.getDefaultPvxPath();
		RunUtil.runProgram(projectExePath, "RUN_DICTMAINT", DICT_MAINT_PROGRAM, " -hd ", props.get("PROJECT_INI_FILE")+"", args, false, false, props);
	}

	public static void runDictDataClass(IProject project, String outputDir, String selectedFile) {
		Properties props = getStandardArgs(project);
		String args[] = new String[]{
				props.get("REQUEST_SOCKET") + "",			// Prog Arg[0] = Handling socket
				props.get("PROJECT_INI_FILE") + "",			// Prog Arg[1] = current INI file
				props.get("P_PROJECT_SRC_DIRECTORY") + "",	// Prog Arg[2] = SrcDir
				outputDir,									// Prog Arg[3] = currently open lib
				selectedFile								// Prog Arg[4] = actual program library for the selected screen
		};
		
		String projectExePath = PvxUtil.getFileProperty(project, "pathPreference");
		// Attempting to load a project-specific executable path
		if (projectExePath == null || projectExePath.trim().equals(""))
			// If blank, get the default executable path
			projectExePath = PvxUtil.getDefaultPvxPath();
		RunUtil.runProgram(projectExePath, "RUN_DICT_DATA_CLASS", DICT_DATA_CLASS, " -hd ", props.get("PROJECT_INI_FILE")+"", args, false, false, props);
	}

	/**
	 * Null output or source directories become "", so every value here is a non-null String.
	 */
	public static Properties getStandardArgs(IProject project) {
		String outDir = getOutputDirectory(project);
		String srcDir = getSourceDirectory(project);
		String pathToIni = getPathToIni(project);
		String reqSocket = PvxRequestManager.getInstance().getEventPort() + "";

		Properties props = new Properties();
		props.put("P_PROJECT_OUTPUT_DIRECTORY", outDir);
		props.put("P_PROJECT_SRC_DIRECTORY", srcDir);
		props.put("PROJECT_INI_FILE", pathToIni);
		props.put("REQUEST_SOCKET", reqSocket);

		return props;
	}

	/**
	 * Loads a specified program.
	 * 
	 * @param project
	 * @param programName
	 */
	public static void loadProgram(IProject project, String programName) {
		Properties props = getStandardArgs(project);
		props.put("SourceFile", programName);
		String args[] = new String[]{
				props.get("PROJECT_INI_FILE") + "", // Prog Arg[0] = current INI file
				props.get("P_PROJECT_OUTPUT_DIRECTORY") + "", // Prog Arg[1] = OutputDir
				programName 						// Prog Arg[2] = program to load
		};

		// Unlike runDictMaint, both branches here try the event manager first.
		String projectExePath = PvxUtil.getFileProperty(project, "pathPreference");
		// Attempting to load a project-specific executable path
		if (projectExePath == null || projectExePath.trim().equals(""))
			// If blank, get the default executable path
			RunUtil.runProgram("RUN_CONSOLE", PVX_CONSOLE, " -rs ", props.get("PROJECT_INI_FILE")+"", args, false, props);
		else
			RunUtil.runProgram(projectExePath, "RUN_CONSOLE", PVX_CONSOLE, " -rs ", props.get("PROJECT_INI_FILE")+"", args, false, true, props);
	}

	public static String getOutputDirectory(IProject project) {
		Path outputDir = ProvideXBuilder.getDESTDIR(project);
		String outDir;
		if (outputDir == null)
			outDir = "";
		else
			outDir = outputDir.toOSString();
		return outDir;
	}

	private static String getSourceDirectory(IProject project) {
		Path sourceDir = ProvideXBuilder.getAbsoluteSRCDIR(project);
		String srcDir;
		if (sourceDir == null)
			srcDir = "";
		else
			srcDir = sourceDir.toOSString();
		return srcDir;
	}

	public static void runConsole(IProject project) {
		// The empty program name is still passed as the third argument.
		RunUtil.loadProgram(project, "");
	}

	/**
	 * Uses the default executable and tries the event manager first, with no properties.
	 */
	public static boolean runProgram(String eventName, String programName, String windowState, String pvxINI, String[] arguments,
			boolean waitForCompletion) {
		return RunUtil.runProgram(PvxUtil.getDefaultPvxPath(), eventName, programName, windowState, pvxINI, arguments, waitForCompletion,
				true, null);
	}

	public static boolean runProgram(String eventName, String programName, String windowState, String pvxINI, String[] arguments,
			boolean waitForCompletion, Properties props) {
		return RunUtil.runProgram(PvxUtil.getDefaultPvxPath(), eventName, programName, windowState, pvxINI, arguments, waitForCompletion,
				true, props);
	}

	/**
	 * Runs ProvideX.
	 * 
	 * @param executablePathStr
	 * @param eventName
	 * @param programName
	 * @param windowState
	 * @param pvxINI
	 * @param arguments
	 * @param waitForCompletion
	 * @param firstTryEventManager - if true, then try to handle an event before running the default exec.
	 * @return whether the run was successfull (i.e., no problems with execution)
	 */
	public static boolean runProgram(String executablePathStr, String eventName, String programName, String windowState, String pvxINI,
			String[] arguments, boolean waitForCompletion, boolean firstTryEventManager, Properties props) {
		// A missing executable skips everything and still returns true; false only comes from an
		// exception while starting or waiting on the process. With firstTryEventManager set, the
		// event manager may take the command, and then no process is started here.
		String pvxExePath = new Path(executablePathStr).toOSString();
		StringBuffer prg = new StringBuffer("");
		int os = PvxUtil.getOperatingSystem();
		boolean retVal = true;
		File testExe = new File(pvxExePath);
		if (testExe.exists()) {
			// getInstance is called only for its side effect when the manager is not listening;
			// the returned instance is not kept.
			if (PvxRequestManager.isListening() == false)
				PvxRequestManager.getInstance();

			// On OS_WINDOWS the whole launch is one quoted string, for example "exe" -hd "ini" "prog"
			// -arg "a" "b". An empty windowState becomes "  -hd " because it is appended straight
			// after the closing quote and needs its own spaces.
			if (os == PvxUtil.OS_WINDOWS) {
				prg.append("\"" + pvxExePath + "\"");
				if (windowState.equals(""))
					windowState = "  -hd ";
				prg.append(windowState);
				if (!pvxINI.equals(""))
					prg.append("\"" + pvxINI + "\" ");
				prg.append("\"" + programName + "\" ");
			}
			else
				prg.append(pvxExePath + " " + programName + " ");
			if (arguments != null && arguments.length > 0) {
				prg.append(" -arg ");
				int numbArgs = arguments.length;
				for (int x = 0; x < numbArgs; x++) {
					prg.append("\"" + arguments[x] + "\" ");
				}
			}
			String command = prg.toString();
			PvxUtil.traceEvent(eventName, command, props);
			boolean handled;
			if (firstTryEventManager)
				handled = EventManager.handleEvent(waitForCompletion, eventName, command, props);
			else
				handled = false;

			if (!handled) {
				try {
					Process prc;
					switch (os) {
						case PvxUtil.OS_WINDOWS:
							prc = Runtime.getRuntime().exec(command);
							if (waitForCompletion)
								prc.waitFor();
							break;
						// On OS_UNIX each part goes to exec as its own array element, so arguments
						// are trimmed but not quoted. For any other os nothing is launched.
						case PvxUtil.OS_UNIX:
							String[] cmd = new String[] { new Path(pvxExePath.trim()).toOSString(), new Path(programName.trim()).toOSString() };
							String[] cmdAndArgs;
							int cmdArgsIndx;
							if (arguments != null && arguments.length > 0) {
								cmdAndArgs = new String[cmd.length + arguments.length + 1];
								System.arraycopy(cmd, 0, cmdAndArgs, 0, cmd.length);
								cmdArgsIndx = cmd.length;
								cmdAndArgs[cmdArgsIndx++] = "-arg";
								int numbArgs = arguments.length;
								for (int x = 0; x < numbArgs; x++) {
									cmdAndArgs[cmdArgsIndx++] = arguments[x].trim();
								}
							}
							else
								cmdAndArgs = cmd;
							prc = Runtime.getRuntime().exec(cmdAndArgs);
							if (waitForCompletion)
								prc.waitFor();
							break;
					}
				}
				catch (Exception e) {
					PvxUtil.log(e.getMessage(), e);
					retVal = false;
				}
			}
		}
		return retVal;
	}

	public static void setRunningExecutable(String runningExecutable) {
		RunUtil.runningExecutable = runningExecutable;
	}

	public static String getRunningExecutable() {
		return runningExecutable;
	}
}
