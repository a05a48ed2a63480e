/*
 * Builds the command line for a thin-client launch and decides how a debug launch is wired.
 * generateCommandLine either starts a local host on a free socket or reads a remote host and port
 * from the configuration, then appends the client selector, host, program name, optional arguments
 * and port. Debug options are added only when both the request and event ports are positive, and
 * debugging only the host against a remote host is refused by returning null. debugProcess uses
 * DebugWindXLauncherThread when both debug flags are set and the base class otherwise.
 */
package com.elderix.ooadide.launchers.thinclients;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.javx.PvxHostLauncher;
import com.elderix.ooadide.launchers.ProvideXLaunchConfigurationDelegate1;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class WindXLaunchConfigurationDelegate1 extends ProvideXLaunchConfigurationDelegate1 {
	
	public WindXLaunchConfigurationDelegate1() {
	}
	@Override
	public String generateCommandLine (ILaunchConfiguration configuration, ILaunch launch
			, ConsoleDisplayManager console, IProject project, String prgName
			, String prg, int requestPort, int eventPort) throws CoreException {
		// Quotes the executable path, so a path containing spaces stays one argument for
		// DebugPlugin.parseArguments.
		prg = "\""+prg+"\"";
		prg += getWindowState(configuration);
		final String pvxIniFileName = this.getIniFileName(configuration, project);
		final String outDir = RunUtil.getOutputDirectory(project);
		prg += " \""+pvxIniFileName+"\"";
		final boolean isDefaultHost = configuration.getAttribute("ATTR_DEFAULT_HOST", true);
		final boolean fDebugHost = isDebugHost(configuration);
		final boolean fDebugClient = isDebugClient(configuration);
		boolean appsrv;
		String port;
		String host;
		// A local host always uses "*ntslave", because appsrv is forced to false.
		if ( isDefaultHost ) {
			appsrv = false;
			// Find a free socket; -1, the "nothing free" value, stays when the lookup throws.
			int socket = -1;
			try {
				socket = PvxHostLauncher.findOpenSocket();
			} catch ( IOException ex ) {
				ex.printStackTrace();
			}
			// Positive request and event ports mark a debug launch; otherwise the host starts
			// without debug options.
			if ( requestPort > 0 && eventPort > 0 ) {
				if ( fDebugHost ) {
					console.println("Debug Host Process", 4);
					launchDebugPvxHost(requestPort, eventPort, outDir, socket, launch);
				}
				else {
					PvxHostLauncher.launchPvxHost(socket, outDir);
				}
				if ( fDebugClient ) {
					console.println("Debug Client Process", 4);
					// For example, ports 5000 and 5001 append " -e:localhost;5000;5001;".
					prg += " -e:localhost;"+requestPort+";"+eventPort+";";
				}
			}
			else {
				PvxHostLauncher.launchPvxHost(socket, outDir);
			}
			port = ""+socket;
			host = "localhost";
		}
		else {
			// A remote host comes from the Client tab's fields; a missing attribute gives an empty
			// string.
			host = configuration.getAttribute("ATTR_HOST_ADDR","");
			port = configuration.getAttribute("ATTR_HOST_PORT","");
			appsrv = configuration.getAttribute("ATTR_APPSERVER",false);
			// As above, the debug flags count only for a debug launch, whose ports are positive.
			final boolean isDebugLaunch = requestPort > 0 && eventPort > 0;
			if ( isDebugLaunch && fDebugClient ) {
				console.println("Debug Client Process", 4);
				prg += " -e:localhost;"+requestPort+";"+eventPort+";"; 
			}
			else if ( isDebugLaunch && fDebugHost ) {
				PvxUtil.showErrorDialogue("Error", "Cannot debug host not launched by Eclipse. "
						+ "To debug the host select \"Automatically launch ProvideX host\" on the WindX Launcher's Client Tab");
				return null;
			}
		}
		// For example, a local run of MAIN on socket 4000 ends with: "*ntslave" -arg  "localhost"
		// "MAIN" "4000".
		if ( appsrv ) {
			prg += " \"*client\" -arg ";
		}
		else {
			prg += " \"*ntslave\" -arg ";
		}
		prg += " \""+host+"\" ";
		prg += " \""+prgName+"\"";
		final String prgArgs = configuration.getAttribute("ATTR_PROGRAM_ARGS","");
		if ( !prgArgs.equals("") ) {
			prg += " -arg "+prgArgs;
		}
		prg += " \""+port+"\" ";
		return prg;
	}
	private boolean isDebugClient(ILaunchConfiguration configuration) {
		boolean fDebugClient = false;
		try {
			fDebugClient = configuration.getAttribute("ATTR_DEBUG_CLIENT",false);
		}
		catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		return fDebugClient;
	}
	private boolean isDebugHost(ILaunchConfiguration configuration) {
		// Defaults to true, matching the Client tab, so a configuration without this attribute
		// debugs the host.
		boolean fDebugHost = true;
		try {
			fDebugHost = configuration.getAttribute("ATTR_DEBUG_HOST",true);
		}
		catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		return fDebugHost;
	}

	public static boolean launchDebugPvxHost(int requestPort, int eventPort, String outDir, int socket, ILaunch launch) {
		String[] pvxCmd = new String[3];
		// -1 is the value kept when findOpenSocket throws in generateCommandLine.
		if (socket == -1) {
			String errTitle = "Error running host";
			String errMsg = "Error finding free socket. Cannot connect to ProvideX host.\nContact ProvideX support";
			PvxUtil.showErrorDialogue(errTitle, errMsg);
			return false;
		}
		pvxCmd[0] = socket+"";
		pvxCmd[1] = outDir;
		// The host gets the same debug option as the client, so it connects to the same request
		// and event ports.
		pvxCmd[2] = "-e:localhost;"+requestPort+";"+eventPort+";";

		if ( !RunUtil.runNtHost(pvxCmd) ) {
			return false;
		}
		return true;
	}
	/**
	 * @see ProvideXLaunchConfigurationDelegate1#debugProcess(ConsoleDisplayManager, IProject, String, String, String, String, ILaunch, int, int, String)
	 */
	@Override
	protected void debugProcess(ConsoleDisplayManager console, IProject project, String prgName, String prgArgs, String commandLine
			,String mode, ILaunch launch, int requestPort, int eventPort, String workingDir) {
		final boolean fDebugHost = isDebugHost(launch.getLaunchConfiguration());
		final boolean fDebugClient = isDebugClient(launch.getLaunchConfiguration());
		// Only when both the host and the client are debugged do two debug connections arrive,
		// which is the case DebugWindXLauncherThread labels.
		if ( fDebugHost && fDebugClient ) {
			try {
				Thread prgThread = new DebugWindXLauncherThread (workingDir, requestPort, console
						, prgName, eventPort, commandLine, launch, prgArgs);
				prgThread.start();
			}
			catch (Exception ce) {
				PvxUtil.log(ce.getMessage(), ce);
			}
		}
		else {
			super.debugProcess(console, project, prgName, prgArgs, commandLine
					,mode, launch, requestPort, eventPort, workingDir);
		}
	}

}
