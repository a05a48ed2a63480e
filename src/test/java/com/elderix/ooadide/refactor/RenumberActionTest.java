/*
 * Strips line numbers from a program through RenumberAction, with the host process doing the
 * conversion. The test sets the executable preference and builds a project with source and output
 * properties and a src folder. It starts the host, then runs the action's info through the same
 * rename refactoring operation that RefactorRun uses. It reads the editor's text, and the finally
 * block shuts the host down and deletes the project.
 */
package com.elderix.ooadide.refactor;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.junit.Test;

public class RenumberActionTest {

	/**
	 * J13: Strip Line Numbers has the host take the numbers off the program open in the editor,
	 * the GOTO target kept as a label, and the change replaces the editor's text.
	 */
	@Test
	public void stripsTheLineNumbersThroughTheHost() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("renumberTest");
		project.create(null);
		project.open(null);
		// The project is given the source link src, the output link compiled and an empty output
		// directory before the program is created under src.
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"), "src");
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"), "compiled");
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), "");
		project.getFolder("src").create(true, true, null);
		IFile file = project.getFile("src/prog.pvx");
		file.create(new ByteArrayInputStream("0010 X=1\n0020 PRINT X\n0030 GOTO 0010\n".getBytes()), true, null);
		// The host is started before the editor work, and shutDownHost in finally stops it even
		// when the UI step throws.
		EventManager.confirmJavXIsRunning();
		String[] text = new String[1];
		try {
			TestApplication.ui(() -> {
				try {
					IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, PvxEditor.ID);
					RenumberAction action = new RenumberAction();
					action.setActiveEditor(null, editor);
					action.applySelection();
					PerformRefactoringOperation op = new PerformRefactoringOperation(
							new RenamePropertyRefactoring(new RenamePropertyProcessor(action.info)), CheckConditionsOperation.ALL_CONDITIONS);
					ResourcesPlugin.getWorkspace().run(op, null);
					text[0] = ((PvxEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).get();
					editor.getSite().getPage().closeAllEditors(false);
				} catch (CoreException e) {
					// CoreException is checked, so it is wrapped to leave the Runnable.
					throw new IllegalStateException(e);
				}
			});
		} finally {
			EventManager.shutDownHost();
			project.delete(true, null);
		}
		// The GOTO target 0010 becomes the label L10 on its line, and the other line numbers are
		// dropped.
		assertEquals("L10: X=1\nPRINT X\nGOTO L10\n", text[0]);
	}
}
