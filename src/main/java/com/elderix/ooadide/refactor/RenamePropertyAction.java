package com.elderix.ooadide.refactor;

import com.elderix.ooadide.actions.AbstractPvxEditorAction;
import com.elderix.ooadide.editors.PvxEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;

/**
 * Renames the property or function selected in the ProvideX editor through the rename wizard.
 * Subclasses fill the info with another change type and reuse the same wizard.
 */
public class RenamePropertyAction extends AbstractPvxEditorAction {

	protected RenamePropertyInfo info = new RenamePropertyInfo();
	
	/**
	 * Only a text selection in a ProvideX editor is taken; anything else is refused. The wizard
	 * opens once all editors are saved.
	 */
	public void run(IAction action) {
		ISelection selection = null;
		if(targetEditor instanceof PvxEditor)
			selection = targetEditor.getSite().getSelectionProvider().getSelection();
		if(selection instanceof ITextSelection) {
			applySelection((ITextSelection)selection);
			if(saveAll())
				openWizard();
		} else {
			refuse();
		}
	}

	/**
	 * The selected text is the old name and the starting new name; the wizard's page edits the
	 * new name.
	 */
	protected void applySelection(ITextSelection sel) {
		info.setOldName(sel.getText());
		info.setNewName(sel.getText());
		info.setOffset(sel.getOffset());
		info.setSourceFile(getFile());
		info.setEditor((PvxEditor)targetEditor);
		info.setChangeType(RenamePropertyInfo.TYPE_PROPERTY_RENAME);
	}
	
	protected void refuse() {
		String title = UITexts.renameProperty_refuseDlg_title;
		String message = UITexts.renameProperty_refuseDlg_message;
		MessageDialog.openInformation(getShell(), title, message);
	}
	
	protected Shell getShell() {
		return targetEditor.getSite().getShell();
	}
	
	protected void openWizard() {
		RefactoringProcessor processor = new RenamePropertyProcessor(info);
		RenamePropertyRefactoring ref = new RenamePropertyRefactoring(processor);
		RenamePropertyWizard wizard = new RenamePropertyWizard(ref, info);
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		try {
			String titleForFailedChecks = ""; //$NON-NLS-1$
			op.run(getShell(), titleForFailedChecks);
		} catch (InterruptedException e) {
			// the user cancelled
		}
	}
}
