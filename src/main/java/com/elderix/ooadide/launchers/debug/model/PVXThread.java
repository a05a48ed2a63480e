/*
 * The single thread of a PVXDebugTarget, and it keeps no state of its own. Every query is answered
 * from the target. While the target is suspended it shows exactly one frame, built fresh at the
 * target's current line. It reports as hit the breakpoints of this debug model that the target
 * supports and whose line equals that line. While running it has no frames and no hit breakpoints.
 */
package com.elderix.ooadide.launchers.debug.model;

import com.elderix.ooadide.Constants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * The one thread of a ProvideX interpreter. Suspend, resume and terminate go to the target; there
 * is no stepping.
 */
public class PVXThread extends DebugElement implements IThread {

	public PVXThread(PVXDebugTarget target) {
		// The target given here is the only state. getTarget fetches it back through
		// getDebugTarget.
		super(target);
	}

	private PVXDebugTarget getTarget() {
		// The cast holds because the constructor accepts only a PVXDebugTarget.
		return (PVXDebugTarget) getDebugTarget();
	}

	public String getModelIdentifier() {
		return Constants.ID_PVX_DEBUG_MODEL;
	}

	public IStackFrame[] getStackFrames() throws DebugException {
		// Each call builds a new frame. PVXStackFrame.equals treats frames of the same thread and
		// line as equal, so repeated calls still match. When not suspended the array is empty.
		return isSuspended() ? new IStackFrame[] { new PVXStackFrame(this, getTarget().getLine()) } : new IStackFrame[0];
	}

	public boolean hasStackFrames() throws DebugException {
		return isSuspended();
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		// Returns null when not suspended, because getStackFrames then returns no frames.
		return frames.length > 0 ? frames[0] : null;
	}

	public int getPriority() throws DebugException {
		return 0;
	}

	public String getName() throws DebugException {
		return "ProvideX interpreter";
	}

	/**
	 * The breakpoints of the launched program at the suspended line.
	 */
	public IBreakpoint[] getBreakpoints() {
		List<IBreakpoint> hits = new ArrayList<IBreakpoint>();
		if (isSuspended()) {
			// The manager lists the breakpoints of every launch of this model. supportsBreakpoint
			// narrows them to this target's.
			for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(Constants.ID_PVX_DEBUG_MODEL)) {
				try {
					// A CoreException raised while checking one breakpoint is logged, and that
					// breakpoint is skipped. The remaining breakpoints are still checked.
					if (getTarget().supportsBreakpoint(breakpoint) && ((ILineBreakpoint) breakpoint).getLineNumber() == getTarget().getLine()) {
						hits.add(breakpoint);
					}
				} catch (CoreException e) {
					DebugPlugin.log(e);
				}
			}
		}
		// Empty when the target is running or when no breakpoint sits on the current line.
		return hits.toArray(new IBreakpoint[hits.size()]);
	}

	public boolean canResume() {
		return getTarget().canResume();
	}

	public boolean canSuspend() {
		return getTarget().canSuspend();
	}

	public boolean isSuspended() {
		return getTarget().isSuspended();
	}

	public void resume() throws DebugException {
		getTarget().resume();
	}

	public void suspend() throws DebugException {
		getTarget().suspend();
	}

	public boolean canStepInto() {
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

	public boolean canTerminate() {
		return getTarget().canTerminate();
	}

	public boolean isTerminated() {
		return getTarget().isTerminated();
	}

	public void terminate() throws DebugException {
		getTarget().terminate();
	}
}
