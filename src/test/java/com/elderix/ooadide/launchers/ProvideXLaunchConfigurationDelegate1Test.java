/*
 * Launches ProvideX program and WindX configurations in run and debug mode on the LaunchTest
 * project, then polls the launch's console text and debug target state for up to 30 seconds until
 * they match. setUp points the executable preference at stubs/pvx/pvx, creates src and compiled
 * copies of one three-line program and stores the project's output and source link properties;
 * tearDown deletes the project, so each test starts with a new one. One test only inspects the
 * WindX command line the delegate generates.
 */
package com.elderix.ooadide.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.launchers.debug.breakpoints.PvxLineBreakpoint;
import com.elderix.ooadide.launchers.thinclients.WindXLaunchConfigurationDelegate1;
import com.elderix.ooadide.util.PvxUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Launches a ProvideX program configuration with the ProvideX stand-in as the executable.
 */
public class ProvideXLaunchConfigurationDelegate1Test {
	private static final String PROGRAM = "10 PRINT \"first\"\n20 PRINT \"second\"\n30 END\n";

	private IProject project;
	private ILaunchConfigurationWorkingCopy config;

	@Before
	public void setUp() throws Exception {
		// Set before any launch so the delegate runs stubs/pvx/pvx as the executable.
		PvxUtil.getPrefsStore().setValue("pathPreference", new File("stubs/pvx/pvx").getAbsolutePath());
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("LaunchTest");
		// create fails if the project already exists, so every test depends on tearDown having
		// deleted it.
		project.create(null);
		project.open(null);
		// src holds the copy the breakpoints and source lookup refer to, compiled the copy in the
		// output directory.
		for (String folder : new String[] { "src", "compiled" }) {
			IFolder f = project.getFolder(folder);
			f.create(true, true, null);
			f.getFile("prog.pvx").create(new ByteArrayInputStream(PROGRAM.getBytes()), true, null);
		}
		// The output directory is stored as an absolute OS path, the source link directory as the
		// project-relative name "src".
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"),
				project.getFolder("compiled").getLocation().toOSString());
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"), "src");
		config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.pvxProgram").newInstance(null, "launchTest");
		config.setAttribute("ATTR_PROJECT_NAME", "LaunchTest");
		config.setAttribute("ATTR_PROGRAM_NAME", "prog.pvx");
	}

	@After
	public void tearDown() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void runPutsTheProgramsOutputOnTheLaunchConsole() throws Exception {
		ILaunch launch = config.launch("run", null);
		// console strips carriage returns, so "first\nsecond" matches whatever line ending the
		// process writes.
		waitFor(() -> launch.getProcesses().length == 1 && console(launch.getProcesses()[0]).contains("first\nsecond"));
	}

	/** A WindX configuration of the test project's program. */
	private static ILaunchConfigurationWorkingCopy windX(String name) throws Exception {
		// Each call returns a new unsaved working copy, so settings from one test never reach
		// another.
		ILaunchConfigurationWorkingCopy windX = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.windX").newInstance(null, name);
		windX.setAttribute("ATTR_PROJECT_NAME", "LaunchTest");
		windX.setAttribute("ATTR_PROGRAM_NAME", "prog.pvx");
		return windX;
	}

	/** J25: a WindX launch starts a host and a client whose session runs the program there to its end. */
	@Test
	public void windXRunStartsTheHostAndAClientSessionRunningTheProgram() throws Exception {
		ILaunch launch = windX("windXTest").launch("run", null);
		try {
			// A WindX run counts as done only once its single process has terminated with both
			// lines on the console.
			waitFor(() -> launch.getProcesses().length == 1 && launch.getProcesses()[0].isTerminated()
					&& console(launch.getProcesses()[0]).contains("first\nsecond"));
		} finally {
			// terminate in finally stops the host and client even when the wait fails.
			launch.terminate();
		}
	}

	/** A WindX run on a host given by address gets no debug option, though client debugging is set. */
	@Test
	public void windXRunOnAGivenHostHasNoDebugOption() throws Exception {
		ILaunchConfigurationWorkingCopy windX = windX("windXGivenHost");
		// Turning off the default host makes the delegate use the address and port below.
		windX.setAttribute("ATTR_DEFAULT_HOST", false);
		windX.setAttribute("ATTR_HOST_ADDR", "localhost");
		windX.setAttribute("ATTR_HOST_PORT", "10003");
		windX.setAttribute("ATTR_DEBUG_CLIENT", true);
		// generateCommandLine is called directly, so no process starts; the assertion message is
		// the line itself, shown on failure.
		String line = new WindXLaunchConfigurationDelegate1().generateCommandLine(windX, null,
				ConsoleDisplayManager.getDefault(), project, "prog.pvx", "pvx", -1, -1);
		assertFalse(line, line.contains("-e:"));
	}

	/** J25: a WindX debug launch, debugging the host or the client, stops at the breakpoint and resumes to the end. */
	@Test
	public void windXDebugStopsAtTheBreakpointAndResumesToTheEnd() throws Exception {
		IBreakpoint bp = new PvxLineBreakpoint(project.getFile("src/prog.pvx"), 2);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
		try {
			// Debugs the host, then the client; each launch resumes to its end before the next
			// begins.
			for (boolean client : new boolean[] { false, true }) {
				ILaunchConfigurationWorkingCopy windX = windX("windXDebug");
				windX.setAttribute("ATTR_DEBUG_HOST", !client);
				windX.setAttribute("ATTR_DEBUG_CLIENT", client);
				ILaunch launch = windX.launch("debug", null);
				waitFor(() -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended());
				assertEquals(2, launch.getDebugTarget().getThreads()[0].getTopStackFrame().getLineNumber());
				launch.getDebugTarget().resume();
				waitFor(() -> launch.getDebugTarget().isTerminated() && console(launch.getProcesses()[0]).contains("first\nsecond"));
			}
		} finally {
			bp.delete();
		}
	}

	@Test
	public void debugStopsAtTheBreakpointShowsItsSourceAndResumesToTheEnd() throws Exception {
		IBreakpoint bp = new PvxLineBreakpoint(project.getFile("src/prog.pvx"), 2);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
		try {
			ILaunch launch = config.launch("debug", null);
			waitFor(() -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended());
			IDebugTarget target = launch.getDebugTarget();
			IStackFrame frame = target.getThreads()[0].getTopStackFrame();
			assertEquals(2, frame.getLineNumber());
			// The source locator must map the suspended frame to the src copy rather than to the
			// compiled one.
			assertEquals(project.getFile("src/prog.pvx"), launch.getSourceLocator().getSourceElement(frame));
			IProcess process = launch.getProcesses()[0];
			waitFor(() -> console(process).contains("first"));
			assertFalse(console(process).contains("second"));

			target.resume();
			waitFor(() -> target.isTerminated() && console(process).contains("first\nsecond"));
		} finally {
			// Deleting in finally removes the breakpoint from the manager even if an assertion
			// fails.
			bp.delete();
		}
	}

	/**
	 * The text of the process's console in the Console view, "" until there is one.
	 */
	private static String console(IProcess process) {
		// getConsole gives null until the console exists, which instanceof turns into "".
		IConsole console = DebugUITools.getConsole(process);
		return console instanceof TextConsole ? ((TextConsole) console).getDocument().get().replace("\r", "") : "";
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds, then asserts the condition once more so a
	 * timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
