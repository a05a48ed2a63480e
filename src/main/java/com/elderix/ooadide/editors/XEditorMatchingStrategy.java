/*
 * Decides which open editor the workbench reuses for an input, and lets PvxEditor find the editor
 * already showing a file. Files with an extension match only an editor showing that same file.
 * Extension-less files in the source directory match any editor reference. HandledInput and
 * non-file inputs match none. Comparing by IFile is done in isFileOpenAlready.
 */
package com.elderix.ooadide.editors;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;

public class XEditorMatchingStrategy implements IEditorMatchingStrategy {
	/**
	 * Creates a new instance.
	 */
	public XEditorMatchingStrategy() {
	}

	/*
	 * @see org.eclipse.ui.IEditorMatchingStrategy#matches(org.eclipse.ui.IEditorReference,
	 * org.eclipse.ui.IEditorInput)
	 */
	public boolean matches(IEditorReference editorRef, IEditorInput input) {

		IFile file = ResourceUtil.getFile(input);
		if (input instanceof HandledInput)
			return false;
		if (file != null) {
			if (file.getFileExtension() != null && !file.getFileExtension().equals(""))
				return isFileOpenAlready(editorRef, file);

			// Returns true whatever editorRef is, so any editor offered is reused for an
			// extension-less source file.
			if (ProvideXBuilder.isInSrcDir(file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first editor in the active page whose input adapts to an IFile equal to file, or
	 * null.
	 */
	public static IEditorReference findOpenEditor(IFile file) {
		IWorkbenchPage workPage = ProvideXOOADPlugin.getActivePage();
		IEditorReference[] editrRefs = workPage.getEditorReferences();
		int numRefs = editrRefs.length;
		for (int x = 0; x < numRefs; x++) {
			if (isFileOpenAlready(editrRefs[x], file)) {
				return editrRefs[x];
			}
		}
		return null;
	}
	public static boolean isFileOpenAlready(IEditorReference editorRef, IFile file) {
		IEditorInput editorInput = null;
		try {
			editorInput = editorRef.getEditorInput();
		}
		catch (PartInitException ex) {
			// An editor whose input cannot be obtained is logged and treated as not showing the
			// file.
			PvxUtil.log(ex.getMessage(), ex);
		}
		if (editorInput == null)
			return false;
		IFile curOpenfile = editorInput.getAdapter(IFile.class);
		if (curOpenfile != null) {
			if (curOpenfile.equals(file)) {
				return true;
			}
		}

		return false;
	}
}
