/*
 * Drives PVXDebugTarget over two local socket pairs while the test plays the interpreter side. The
 * accepted server ends go to startDebugSession. The test then reads request lines from one client
 * socket and writes event lines to the other. Breakpoints are placed in two files, but only the
 * launched program's breakpoint is expected on the wire. waitFor polls the target's state after
 * each event instead of checking it at once.
 */
package com.elderix.ooadide.launchers.debug.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.launchers.debug.breakpoints.PvxLineBreakpoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.junit.Test;

public class PVXDebugTargetTest {

	/**
	 * The test plays the interpreter: it connects both sockets, reads the requests and writes the
	 * events of the debug protocol.
	 */
	@Test
	public void sendsTheProgramsBreakpointsFollowsSuspendAndResumesToTheEnd() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DebugTargetTest");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile program = project.getFile("prog.pvx");
		IFile other = project.getFile("other.pvx");
		// Both files get the same three-line body; create is skipped for a file that already
		// exists in the project.
		for (IFile f : new IFile[] { program, other }) {
			if (!f.exists()) {
				f.create(new java.io.ByteArrayInputStream("PRINT 1\nPRINT 2\nPRINT 3\n".getBytes()), true, null);
			}
		}
		IBreakpoint bp = new PvxLineBreakpoint(program, 3);
		IBreakpoint otherBp = new PvxLineBreakpoint(other, 2);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoints(new IBreakpoint[] { bp, otherBp });

		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.pvxProgram").newInstance(null, "debugTargetTest");
		config.setAttribute("ATTR_PROGRAM_NAME", "lib/prog.pvx");
		// Port 0 lets the OS pick free ports. The clients connect before accept is called, which
		// works because each server socket's backlog queues the connection.
		try (ServerSocket reqServer = new ServerSocket(0); ServerSocket evtServer = new ServerSocket(0);
				Socket req = new Socket("localhost", reqServer.getLocalPort());
				Socket evt = new Socket("localhost", evtServer.getLocalPort())) {
			PVXDebugTarget target = new PVXDebugTarget(new Launch(config, "debug", null), null, "prog.pvx");
			target.startDebugSession(reqServer.accept(), evtServer.accept());
			BufferedReader requests = new BufferedReader(new InputStreamReader(req.getInputStream()));
			PrintWriter events = new PrintWriter(evt.getOutputStream(), true);

			// The "started" event is what makes the target send its breakpoints and then "resume".
			events.println("started");
			assertEquals("break 3", requests.readLine());
			assertEquals("resume", requests.readLine());

			events.println("suspended 3");
			waitFor(target::isSuspended);
			PVXThread thread = (PVXThread) target.getThreads()[0];
			assertEquals(3, thread.getTopStackFrame().getLineNumber());
			assertEquals(bp, thread.getBreakpoints()[0]);

			// Deleting a breakpoint during the session is expected to send "clear" with its line.
			bp.delete();
			assertEquals("clear 3", requests.readLine());
			thread.resume();
			assertEquals("resume", requests.readLine());
			events.println("resumed");
			waitFor(() -> !target.isSuspended());

			// After "terminated" the target reports no threads.
			events.println("terminated");
			waitFor(target::isTerminated);
			assertEquals(0, target.getThreads().length);
		} finally {
			otherBp.delete();
			project.delete(true, null);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms intervals, about 5 s in all, then asserts once more so that a
	 * condition still false fails the test instead of returning silently.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
