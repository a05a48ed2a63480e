/*
 * Checks that a file ending in .lib opens in NomadsEditor when IDE.openEditor is asked without an
 * editor id, so the editor is chosen from the file alone.
 */
package com.elderix.ooadide.editors;

import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class NomadsEditorTest {

	/** J8: a NOMADS library (.lib) opens in the NOMADS editor. */
	@Test
	public void libraryOpensInTheNomadsEditor() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("NomadsEditor");
		project.create(null);
		project.open(null);
		IFile lib = project.getFile("screens.lib");
		lib.create(new ByteArrayInputStream("[Pvxkey] NOMADS library\n".getBytes()), true, null);
		IEditorPart[] editor = new IEditorPart[1];
		try {
			TestApplication.ui(() -> {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					editor[0] = IDE.openEditor(page, lib);
					// All editors are closed in the same UI block right after opening, so the
					// reference checked later is to a closed editor; only its type is tested.
					page.closeAllEditors(false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// String.valueOf names what opened in the failure message, or "null" when nothing did.
			assertTrue(String.valueOf(editor[0]), editor[0] instanceof NomadsEditor);
		} finally {
			// The project is deleted even when the assertion fails.
			project.delete(true, null);
		}
	}
}
