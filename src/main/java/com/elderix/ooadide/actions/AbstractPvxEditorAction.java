package com.elderix.ooadide.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.IDE;

/**
 * Base of the editor actions that work on the edited file. Subclasses supply run(IAction).
 */
public abstract class AbstractPvxEditorAction implements IEditorActionDelegate
{
	protected IEditorPart targetEditor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		this.targetEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * Saves every dirty editor of the workspace, asking the user first. Returns false when the
	 * user cancels.
	 */
	protected static boolean saveAll()
	{
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		return IDE.saveAllEditors(new IResource[]{workspaceRoot}, true);
	}

	/**
	 * The workspace file of the target editor, or null when there is no editor or its input is
	 * not a workspace file.
	 */
	public IFile getFile()
	{
		IFile result = null;
		if(targetEditor != null)
		{
			IEditorInput input = targetEditor.getEditorInput();
			if(input instanceof IFileEditorInput)
			{
				result = ((IFileEditorInput) input).getFile();
			}
		}
		return result;
	}
}
