package com.elderix.ooadide.refactor;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Runs the host's replace-text request through the same wizard and refactoring as the editor
 * actions.
 */
public class RefactorUtil {

	public RefactorUtil() {
	}
	
	/**
	 * Replaces the selected text of the active ProvideX editor with newText; an empty selection
	 * inserts newText at its offset. Off the display thread, the method calls itself again
	 * through syncExec, because the wizard must open on that thread.
	 */
	public void openWizard(final ITextSelection selection, final String newText) {
		if(Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					openWizard(selection, newText);
				}
			});
			return;
		}
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		RenamePropertyAction action = new RenamePropertyAction();
		action.setActiveEditor(null, editor);
		RenamePropertyInfo info = action.info;
		info.setOldName(selection.getText());
		info.setNewName(newText);
		info.setOffset(selection.getOffset());
		info.setSourceFile(action.getFile());
		info.setEditor(editor);
		info.setChangeType(RenamePropertyInfo.TYPE_REPLACE);
		action.openWizard();
	}
}
