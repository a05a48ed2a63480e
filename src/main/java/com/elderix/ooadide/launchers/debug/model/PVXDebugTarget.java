package com.elderix.ooadide.launchers.debug.model;

import com.elderix.ooadide.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of a ProvideX interpreter started with -e:localhost;req;evt;. Requests go out
 * on the request socket as lines (break n, clear n, resume, suspend, terminate) and the event
 * socket brings started, suspended n, resumed and terminated. The interpreter waits after started
 * until the breakpoints are sent and it is told to resume. It has one thread, which while
 * suspended has one stack frame holding the line.
 */
public class PVXDebugTarget extends DebugElement implements IDebugTarget {

	private final ILaunch fLaunch;
	private final IProcess fProcess;
	private final String fName;
	private final PVXThread fThread;

	private Socket fRequestSocket;
	private Socket fEventSocket;
	private PrintWriter fRequestWriter;

	private volatile boolean fSuspended;
	private volatile boolean fTerminated;
	private volatile int fLine;

	public PVXDebugTarget(ILaunch launch, IProcess process, String name) {
		super(null);
		fLaunch = launch;
		fProcess = process;
		fName = name;
		fThread = new PVXThread(this);
	}

	/**
	 * Takes the interpreter's two connections, listens for breakpoint changes and follows its
	 * events on a thread of its own.
	 */
	public void startDebugSession(Socket request, final Socket event) throws CoreException {
		fRequestSocket = request;
		fEventSocket = event;
		final BufferedReader events;
		try {
			fRequestWriter = new PrintWriter(request.getOutputStream(), true);
			events = new BufferedReader(new InputStreamReader(event.getInputStream()));
		} catch (IOException e) {
			requestFailed("Could not connect to the ProvideX interpreter", e);
			return;
		}
		fireCreationEvent();
		fThread.fireCreationEvent();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		Thread reader = new Thread("ProvideX debug events") {
			public void run() {
				try {
					String line;
					while (!fTerminated && (line = events.readLine()) != null) {
						handleEvent(line.trim());
					}
				} catch (IOException e) {
					// the interpreter closed the connection
				}
				terminated();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void handleEvent(String event) {
		if (event.equals("started")) {
			for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(Constants.ID_PVX_DEBUG_MODEL)) {
				breakpointAdded(breakpoint);
			}
			sendRequest("resume");
		}
		else if (event.startsWith("suspended")) {
			fLine = Integer.parseInt(event.substring("suspended".length()).trim());
			fSuspended = true;
			int detail = fThread.getBreakpoints().length > 0 ? DebugEvent.BREAKPOINT : DebugEvent.CLIENT_REQUEST;
			fThread.fireSuspendEvent(detail);
		}
		else if (event.equals("resumed")) {
			fSuspended = false;
			fThread.fireResumeEvent(DebugEvent.CLIENT_REQUEST);
		}
		else if (event.equals("terminated")) {
			terminated();
		}
	}

	private synchronized void terminated() {
		if (fTerminated) {
			return;
		}
		fTerminated = true;
		fSuspended = false;
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		try {
			fRequestSocket.close();
			fEventSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		fThread.fireTerminateEvent();
		fireTerminateEvent();
	}

	private void sendRequest(String request) {
		if (fRequestWriter != null && !fTerminated) {
			fRequestWriter.println(request);
		}
	}

	/**
	 * The line the interpreter reported when it suspended.
	 */
	int getLine() {
		return fLine;
	}

	public String getModelIdentifier() {
		return Constants.ID_PVX_DEBUG_MODEL;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return fProcess;
	}

	public IThread[] getThreads() {
		return fTerminated ? new IThread[0] : new IThread[] { fThread };
	}

	public boolean hasThreads() {
		return !fTerminated;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Only ProvideX line breakpoints in a file of the launched program's name: the interpreter
	 * knows lines, not files.
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		if (!(breakpoint instanceof ILineBreakpoint) || !Constants.ID_PVX_DEBUG_MODEL.equals(breakpoint.getModelIdentifier())) {
			return false;
		}
		try {
			String program = fLaunch.getLaunchConfiguration().getAttribute("ATTR_PROGRAM_NAME", "");
			return breakpoint.getMarker().getResource().getName().equals(new Path(program).lastSegment());
		} catch (CoreException e) {
			return false;
		}
	}

	public boolean canTerminate() {
		return !fTerminated;
	}

	public boolean isTerminated() {
		return fTerminated;
	}

	public void terminate() throws DebugException {
		sendRequest("terminate");
	}

	public boolean canResume() {
		return fSuspended && !fTerminated;
	}

	public boolean canSuspend() {
		return !fSuspended && !fTerminated;
	}

	public boolean isSuspended() {
		return fSuspended;
	}

	public void resume() throws DebugException {
		sendRequest("resume");
	}

	public void suspend() throws DebugException {
		sendRequest("suspend");
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		try {
			if (supportsBreakpoint(breakpoint) && breakpoint.isEnabled()) {
				sendRequest("break " + ((ILineBreakpoint) breakpoint).getLineNumber());
			}
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
	}

	/**
	 * The delta, when there is one, holds the line the breakpoint had before the change.
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (supportsBreakpoint(breakpoint)) {
			IMarker marker = breakpoint.getMarker();
			int line = delta != null ? delta.getAttribute(IMarker.LINE_NUMBER, -1) : marker.getAttribute(IMarker.LINE_NUMBER, -1);
			sendRequest("clear " + line);
		}
	}

	/**
	 * A moved, enabled or disabled breakpoint is cleared at its old line and set again if enabled.
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		breakpointRemoved(breakpoint, delta);
		breakpointAdded(breakpoint);
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
