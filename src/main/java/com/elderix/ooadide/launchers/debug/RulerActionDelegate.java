/*
 * Supplies the editor's vertical ruler with a ToggleBreakpointAction and runs that same action on
 * a double-click before the base class handles the event.
 */
package com.elderix.ooadide.launchers.debug;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerActionDelegate extends AbstractRulerActionDelegate {

	/**
	 * Kept from createAction so mouseDoubleClick can run the action directly.
	 */
	ToggleBreakpointAction tbAction;

	@Override
	protected IAction createAction(final ITextEditor editor, final IVerticalRulerInfo rulerInfo) {

		tbAction = new ToggleBreakpointAction(editor, rulerInfo);
		return tbAction;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {

		tbAction.run();
		super.mouseDoubleClick(e);
	}
}
