/*
 * A single frame that pairs a PVXThread with a line number. Its name joins the debug target's name
 * with that line. It reports no variables, registers or character range, and it refuses stepping.
 * Resume, suspend and terminate, and the checks for them, go straight to the thread. The thread
 * builds a fresh frame on each request, so equality and the hash rest on the thread's identity and
 * the line.
 */
package com.elderix.ooadide.launchers.debug.model;

import com.elderix.ooadide.Constants;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * The one frame of a suspended ProvideX thread: the program and the line it stopped at. It has no
 * variables; everything else goes to the thread.
 */
public class PVXStackFrame extends DebugElement implements IStackFrame {

	/**
	 * Every run-control method reads this thread. equals compares it by identity, so two frames
	 * match only when they hold the very same thread object.
	 */
	private final PVXThread fThread;
	/**
	 * Fixed when the frame is built, so a frame keeps its line even if the target later stops
	 * elsewhere.
	 */
	private final int fLine;

	public PVXStackFrame(PVXThread thread, int line) {
		super(thread.getDebugTarget());
		fThread = thread;
		fLine = line;
	}

	public String getModelIdentifier() {
		return Constants.ID_PVX_DEBUG_MODEL;
	}

	public IThread getThread() {
		return fThread;
	}

	public int getLineNumber() throws DebugException {
		return fLine;
	}

	public String getName() throws DebugException {
		return getDebugTarget().getName() + " line: " + fLine;
	}

	/**
	 * Frames are made anew on each request, so the same line of the same thread is the same frame.
	 */
	public boolean equals(Object obj) {
		return obj instanceof PVXStackFrame && ((PVXStackFrame) obj).fThread == fThread && ((PVXStackFrame) obj).fLine == fLine;
	}

	public int hashCode() {
		return fThread.hashCode() + fLine;
	}

	public IVariable[] getVariables() throws DebugException {
		return new IVariable[0];
	}

	public boolean hasVariables() throws DebugException {
		return false;
	}

	public int getCharStart() throws DebugException {
		// -1 for both start and end marks the character range as unknown, so only the line locates
		// the frame.
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	public boolean canStepInto() {
		// None of the step queries allow stepping, and the step methods below do nothing.
		return false;
	}

	public boolean canStepOver() {
		return false;
	}

	public boolean canStepReturn() {
		return false;
	}

	public boolean isStepping() {
		return false;
	}

	public void stepInto() throws DebugException {
	}

	public void stepOver() throws DebugException {
	}

	public void stepReturn() throws DebugException {
	}

	public boolean canResume() {
		// The thread answers each run-control query and action in turn.
		return fThread.canResume();
	}

	public boolean canSuspend() {
		return fThread.canSuspend();
	}

	public boolean isSuspended() {
		return fThread.isSuspended();
	}

	public void resume() throws DebugException {
		fThread.resume();
	}

	public void suspend() throws DebugException {
		fThread.suspend();
	}

	public boolean canTerminate() {
		return fThread.canTerminate();
	}

	public boolean isTerminated() {
		return fThread.isTerminated();
	}

	public void terminate() throws DebugException {
		fThread.terminate();
	}
}
