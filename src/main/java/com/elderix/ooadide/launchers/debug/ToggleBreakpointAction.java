/*
 * Looks through the breakpoint manager's ProvideX breakpoints for a line breakpoint on the edited
 * resource at the clicked line. The first match is deleted and the method returns; if none
 * matches, a new PvxLineBreakpoint is registered. A CoreException from any step goes to the debug
 * plug-in's log, and no breakpoint state is reported to the user.
 */
package com.elderix.ooadide.launchers.debug;

import com.elderix.ooadide.Constants;
import com.elderix.ooadide.launchers.debug.breakpoints.PvxLineBreakpoint;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds a ProvideX line breakpoint at the ruler line last clicked, or removes the one that is
 * there.
 */
public class ToggleBreakpointAction extends Action {

	private final ITextEditor fEditor;
	private final IVerticalRulerInfo fRulerInfo;

	public ToggleBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super("Toggle &Breakpoint");
		fEditor = editor;
		fRulerInfo = rulerInfo;
	}

	@Override
	public void run() {
		IResource resource = fEditor.getEditorInput().getAdapter(IResource.class);
		// An input that does not adapt to a workspace resource cannot carry a breakpoint marker,
		// so nothing happens.
		if (resource == null) {
			return;
		}
		// The ruler counts lines from 0, markers from 1.
		int lineNumber = fRulerInfo.getLineOfLastMouseButtonActivity() + 1;
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		try {
			// Breakpoints of other debug models on the same line are ignored and left in place.
			for (IBreakpoint breakpoint : manager.getBreakpoints(Constants.ID_PVX_DEBUG_MODEL)) {
				if (breakpoint instanceof ILineBreakpoint && resource.equals(breakpoint.getMarker().getResource())
						&& ((ILineBreakpoint) breakpoint).getLineNumber() == lineNumber) {
					breakpoint.delete();
					return;
				}
			}
			manager.addBreakpoint(new PvxLineBreakpoint(resource, lineNumber));
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
	}
}
