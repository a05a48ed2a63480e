/*
 * Drives the active Pvx editor from any thread. It snapshots the editor's file, selection and
 * cursor into an EditorState, opens workspace files by absolute path with optional line
 * highlighting, closes the editor, and passes replacement text to a refactor wizard. Methods that
 * touch the workbench check Display.getCurrent(). Off the display thread they rerun their work
 * through Display.getDefault().syncExec, so callers block until the UI work is done.
 */
package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.refactor.RefactorUtil;
import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EditorManager {

	public EditorManager() {

	}

	/**
	 * Captures the active file path, the selection and the cursor position. Off the display
	 * thread, syncExec fills the state before it returns; on it, the state is filled at once. The
	 * loop then waits on initialized, checking every 100 ms.
	 */
	public EditorState takeSnapShot(){
		final EditorState es = new EditorState();
		if(Display.getCurrent()==null){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					es.initializeEditorState(
							getCurrentFile(),
							getSelectedText(),
							getAbsoluteCursorPosition()
					);
				}
			});
		} else {
			es.initializeEditorState(getCurrentFile(), getSelectedText(), getAbsoluteCursorPosition());
		}
		while(es.initialized ==false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return es;
	}

	/**
	 * Returns the OS path of the active Pvx editor's file, or "" when no Pvx editor is active or
	 * its input is not file-backed.
	 */
	private String getCurrentFile() {
		String retVal = "";
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		if(editor != null){
			IEditorInput editorInput = editor.getEditorInput();
			if(editorInput != null && editorInput instanceof IFileEditorInput){
				IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
				IFile file = fileEditorInput.getFile();
				retVal = file.getLocation().toOSString();
			}
		}
		return retVal;
	}

	/**
	 * Returns null when no Pvx editor is active, when there is no selection provider, or when the
	 * selection is not textual.
	 */
	private ITextSelection getSelectedText() {
		ITextSelection textSelection = null;
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		if(editor == null){
			return null;
		}
		ISelectionProvider selectionProvider = editor.getSelectionProvider();
		if(selectionProvider != null){
			ISelection selection = selectionProvider.getSelection();
			if(selection != null && selection instanceof ITextSelection){
				textSelection = (ITextSelection) selection;
			}
		}
		return textSelection;
	}

	private int getAbsoluteCursorPosition(){
		return 0;
	}

	/**
	 * Opens RefactorUtil's wizard with the selection and the replacement text instead of editing
	 * the document here.
	 */
	public void replaceText (ITextSelection selection, String newText) {
		new RefactorUtil().openWizard(selection, newText);
	}

	public void insertText (String text, int position) {
	}

	public void openFile(final String absolutePath,
			final int lineNo, final int length){
		// Off the display thread, this re-enters itself through syncExec, so the editor work below
		// always runs on the display thread.
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					openFile(absolutePath,lineNo,length);
				}
			});
			return;
		}
		// A null or blank path is ignored.
		if(absolutePath == null || "".equals(absolutePath.trim())){
			return;
		}
		IResource res = getFile(absolutePath);
		// getFile gives null without an active window or page, or for a path outside the
		// workspace; the instanceof check skips both cases.
		if(res instanceof IFile){
			PvxUtil.openPvxEditor((IFile)res);
			// The highlight goes to whichever Pvx editor is active after the open.
			PvxEditor pvxEditor = PvxUtil.getActivePvxEditor();
			// The one-argument overload passes -1, so openFile(path) only opens the file and does
			// not highlight.
			if(pvxEditor != null && lineNo > -1 && length > -1 ){
				pvxEditor.highLiteElementAtLine(lineNo,length);
			}
		}

	}

	/**
	 * Returns null without an active workbench window or page, even when the path lies inside the
	 * workspace.
	 */
	private IResource getFile(String absolutePath) {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(activeWorkbenchWindow ==null){
			return null;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if(activePage == null){
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(absolutePath));
	}

	public void openFile(final String absolutePath){
		openFile(absolutePath,-1,-1);
	}
	/**
	 * Saves by default.
	 */
	public void closeEditor(){
		closeEditor(true);
	}

	public void closeEditor(final boolean save) {
		// Same display-thread hop as openFile, so editor.close always runs on the display thread.
		if(Display.getCurrent()==null){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					closeEditor(save);
				}
			});
			return;
		}
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		// With no active Pvx editor there is nothing to close.
		if(editor != null){
			editor.close(save);
		}
	}
}
