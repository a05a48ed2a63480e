package com.elderix.ooadide.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Generic implementation of an Action that can be associated with a menu or a toolbar 
 * item of an IWorkbenchWindow.
 *     
 */
public class GenericWorkbenchAction extends GenericAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Lifecycle hooks are empty; all behaviour comes from GenericAction.
	 */
	public GenericWorkbenchAction()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void dispose()
	{
	}
}
