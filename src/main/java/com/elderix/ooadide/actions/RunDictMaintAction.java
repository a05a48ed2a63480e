/*
 * Calls RunUtil.runDictMaint for the project selected in the Navigator, after the save prompt,
 * with the builder's output directory and an empty last argument. Unlike ProvideX.run, it skips
 * confirmJavXIsRunning.
 */
package com.elderix.ooadide.actions;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.RunUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;

public class RunDictMaintAction extends ProvideX
{
	public RunDictMaintAction()
	{
	}

	public void run(IAction action)
	{
		IWorkbenchWindow wind = window.getWorkbench().getActiveWorkbenchWindow();
		if(wind != null)
		{
			IProject project = getProjectFromNavView();
			if(project != null)
			{
				promtpToSaveAll();
				String pOutDir = ProvideXBuilder.getDESTDIR(project).toOSString();
				RunUtil.runDictMaint(project, pOutDir, "");
			}
		}
	}

}
