/*
 * Editor action that sends its own description to EventManager as a GENERIC_ACTION event.
 * setActiveEditor records the current editor. When that editor is a TextEditor on a workspace
 * file, the file and its filesystem path are added to the event properties. isBlocking, which
 * subclasses can override, then sets the wait flag for that case.
 */
package com.elderix.ooadide.actions;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.RunUtil;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.TextEditor;

public class GenericAction implements IEditorActionDelegate
{
	IWorkbenchPart navPart;
	public GenericAction()
	{
	}

	public void setActiveEditor(IAction action, IEditorPart targetPart)
	{
		this.navPart = targetPart;
	}

	public void run(IAction action)
	{
		// The description serves both as the minor event name and as the key for finding a
		// matching contributed tool.
		sendActionMsg(action.getDescription());
	}

	public void sendActionMsg(String desc)
	{
		EventManager.confirmJavXIsRunning();
		Properties props = new Properties();
		String selectView = "IResourceNavigator";
		// Only a text editor on a file with a local location sets this from isBlocking; in every
		// other case handleEvent gets false.
		boolean wait = false;
		if(navPart instanceof TextEditor)
		{
			selectView = "TextEditor";
			TextEditor editor = (TextEditor) navPart;
			IEditorInput input = editor.getEditorInput();
			if(input instanceof IFileEditorInput)
			{
				IFileEditorInput fInput = (IFileEditorInput) input;
				IFile file = fInput.getFile();
				if(file != null)
				{
					props.put("NAME", file);
					IPath path = file.getLocation();
					if(path != null)
					{
						props.put("PATH", path.toOSString());
						wait = isBlocking();
					}
				}
			}
		}
		// SELECTED_VIEW stays IResourceNavigator unless the active part is a TextEditor.
		props.put("SELECTED_VIEW", selectView);
		RunUtil.findMatchingContributedTool(desc, props);
		EventManager.handleEvent(wait, "GENERIC_ACTION", desc, props);
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	protected boolean isBlocking()
	{
		return true;
	}
}
