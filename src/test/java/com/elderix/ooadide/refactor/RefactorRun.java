/*
 * The constructor recreates the refactorTest project, writes the text to prog.pvc, and does all
 * editor work in one UI-thread runnable. The resulting document text and condition status are left
 * in package-visible fields for tests to assert on.
 */
package com.elderix.ooadide.refactor;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens text in the ProvideX editor, lets an action take a selection of it and runs the resulting
 * change as the wizard's Finish does (conditions checked, change performed).
 */
class RefactorRun {
	/**
	 * The editor document's text after the operation, read before the editor closes.
	 */
	String document;
	/**
	 * Condition status from the operation; a test checks it for a fatal error when the change
	 * should be refused.
	 */
	RefactoringStatus status;
	/**
	 * An exception caught inside the UI runnable, which cannot throw checked ones; the constructor
	 * rethrows it after ui returns.
	 */
	private Exception failure;

	RefactorRun(String text, RenamePropertyAction action, int offset, int length, String newName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("refactorTest");
		// A project left behind is deleted first, so create below starts from an empty project.
		if(project.exists())
			project.delete(true, null);
		project.create(null);
		project.open(null);
		IFile file = project.getFile("prog.pvc");
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		TestApplication.ui(() -> {
			try {
				IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, PvxEditor.ID);
				IDocument doc = ((PvxEditor)editor).getDocumentProvider().getDocument(editor.getEditorInput());
				// The action needs its active editor before applySelection, which builds
				// action.info from the selected text.
				action.setActiveEditor(null, editor);
				action.applySelection(new TextSelection(doc, offset, length));
				// With a null name the info keeps whatever new name the action gave it, as
				// BlockCommentActionTest relies on.
				if(newName != null)
					action.info.setNewName(newName);
				PerformRefactoringOperation op = new PerformRefactoringOperation(
						new RenamePropertyRefactoring(new RenamePropertyProcessor(action.info)), CheckConditionsOperation.ALL_CONDITIONS);
				ResourcesPlugin.getWorkspace().run(op, null);
				status = op.getConditionStatus();
				document = doc.get();
				// Editors are closed without saving, so only the document text read above reflects
				// the change.
				editor.getSite().getPage().closeAllEditors(false);
				project.delete(true, null);
			} catch(Exception e) {
				failure = e;
			}
		});
		if(failure != null)
			throw failure;
	}
}
