/*
 * Calls EditorManager and ResourceManager the way the host does: replaceText from a thread that is
 * not the UI thread, closeEditor and the Navigator path with nothing open, and takeSnapShot posted
 * to the display thread. Each test sets up the workbench state it needs, either an open ProvideX
 * editor or a page with no editors and no Navigator.
 */
package com.elderix.ooadide.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.tests.Dialogs;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class EditorManagerTest {

	/**
	 * J14: the host's replace-text request (from its thread) replaces the selection of the active
	 * ProvideX editor through the refactoring wizard, finished as the user would.
	 */
	@Test
	public void hostReplacesTheSelectedTextThroughTheRefactoringWizard() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ReplaceText");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("prog.pvx");
		file.create(new ByteArrayInputStream("0010 PRINT \"OLD\"\n0020 END\n".getBytes()), true, null);
		IDocument[] doc = new IDocument[1];
		try {
			TestApplication.ui(() -> {
				try {
					PvxEditor editor = (PvxEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, PvxEditor.ID);
					doc[0] = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The selection starts at offset 12 with length 3 and covers OLD, because "0010 PRINT
			// \"" is 12 characters long.
			TextSelection sel = new TextSelection(doc[0], 12, 3);
			// replaceText runs on a thread of its own, as a request from the host would.
			// Dialogs.answer is given "OK" and starts that thread inside its own call.
			Thread host = new Thread(() -> new EditorManager().replaceText(sel, "NEW TEXT"));
			Dialogs.answer(null, "OK", () -> host.start());
			// join waits at most 10 s, and the document is checked afterwards whether or not the
			// thread has finished.
			host.join(10000);
			TestApplication.ui(() -> assertEquals("0010 PRINT \"NEW TEXT\"\n0020 END\n", doc[0].get()));
		} finally {
			TestApplication.ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.closeAllEditors(false);
			});
			project.delete(true, null);
		}
	}

	/**
	 * With no editor and no navigator open, the host's close-editor request does nothing, the
	 * navigator's selected path is "" and a snapshot taken on the display thread comes back.
	 */
	@Test
	public void hostRequestsWithNoEditorOrNavigatorOpen() throws Exception {
		TestApplication.ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// All editors are closed and the Navigator is hidden, so both requests meet the empty
			// case.
			page.closeAllEditors(false);
			IViewPart nav = page.findView(IPageLayout.ID_RES_NAV);
			if (nav != null)
				page.hideView(nav);
		});
		TestApplication.ui(() -> {
			new EditorManager().closeEditor();
			assertEquals("", new ResourceManager().getPathToSelectedResourceInNavigator());
		});
		EditorState[] state = new EditorState[1];
		// The snapshot is posted with asyncExec, not run through TestApplication.ui. The test
		// thread then polls up to 50 times at 100 ms, 5 s in all, for the result.
		Display.getDefault().asyncExec(() -> state[0] = new EditorManager().takeSnapShot());
		for (int x = 0; x < 50 && state[0] == null; x++)
			Thread.sleep(100);
		// A snapshot that never arrived fails this assertion; with no editor open, its cFile is
		// "".
		assertTrue(state[0] != null && "".equals(state[0].cFile));
	}
}
