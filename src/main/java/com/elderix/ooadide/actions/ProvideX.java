/*
 * Workbench action that starts the PVX console for the project selected in the Resource Navigator.
 * init caches the window. run confirms JavX is running, takes the project from the navigator
 * selection and prompts to save all editors. It then either embeds the console in a view, passing
 * its settings as one "; "-separated name=value string, or starts a separate console through
 * RunUtil. The navigator view is looked up once and then cached, and subclasses reuse the project
 * lookup and the save prompt.
 */
package com.elderix.ooadide.actions;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * ProvideX.java is an Eclipse Action class that
 * executes when an item on a menu, toolbar or popup menu is clicked. 
 * This class is a top level class. It launches pvx in a console view or as a console. 
 *     
 */
public class ProvideX implements IWorkbenchWindowActionDelegate
{
	/**
	 * Set by init; run and promtpToSaveAll dereference it, so init must run before either of them.
	 */
	protected IWorkbenchWindow window;

	private ResourceNavigator navigatorView;

	public static boolean SAVEING_ALL = false;

	public ProvideX()
	{
	}

	public void run(IAction action)
	{
		EventManager.confirmJavXIsRunning();
		IWorkbenchWindow wind = window.getWorkbench().getActiveWorkbenchWindow();
		if(wind != null)
		{
			IProject project = getProjectFromNavView();
			if(project != null)
			{
				promtpToSaveAll(); 
				// The action id picks the mode: the ProvideXConsoleView id embeds the console in a
				// view, and any other id launches it separately.
				if(action.getId().equals("com.elderix.ooadide.actions.ProvideXConsoleView"))
				{
					PvxUtil.writeToConsole("Running Pvx Console View");
					String javxArgs = "guiFactoryClassName=com.elderix.ooadide.views.rcp.RcpEmbedJavXView; ";
					String projRoot = project.getLocation().toOSString();
					String runProgram = RunUtil.PVX_CONSOLE;

					Properties props = RunUtil.getStandardArgs(project);
					String pvxArg1  = (String) props.get("PROJECT_INI_FILE");
					String pvxArg2  = (String) props.get("P_PROJECT_OUTPUT_DIRECTORY");

					// Semicolons in the program string are replaced with <%3B>, since javxArgs
					// itself separates its name=value pairs with "; ".
					runProgram = runProgram.replace(";", "<%3B>");
					javxArgs += "program="+runProgram+"; ";
					javxArgs += "pvxArg1="+pvxArg1+"; ";
					javxArgs += "pvxArg2="+pvxArg2+"; ";
					// The project output directory is passed both as pvxArg2 and as pvxLWD, while
					// pvxHWD is the project root.
					javxArgs += "pvxHWD="+projRoot+"; ";
					javxArgs += "pvxLWD="+pvxArg2+"; ";
					EventManager.runProgramInView(javxArgs);
				}
				else
				{
					RunUtil.runConsole(project);
				}
			}
		}
	}

	protected ResourceNavigator getNavView()
	{
		// The search repeats while no Navigator has been found, so one opened later is still
		// picked up; once found, it is kept.
		if(navigatorView == null)
		{
			IWorkbenchPage wpg = ProvideXOOADPlugin.getActivePage();
			IViewReference[] vrs = wpg.getViewReferences();
			int vrsLen = vrs.length;
			for(int x = 0; x < vrsLen; x++)
			{
				IViewReference ivr = vrs[x];
				// getView(true) creates views that are not yet instantiated, so every view
				// reference in the page can be checked.
				IViewPart view = ivr.getView(true);
				if(view instanceof ResourceNavigator)
					navigatorView = (ResourceNavigator) view;
			}
		}
		return navigatorView;
	}

	protected IProject getProjectFromNavView()
	{
		IProject project = null;
		// Without a Navigator in the page there is no selection to take a project from.
		if(getNavView() == null)
			return project;
		// Only a tree selection whose first element is a resource yields a project; an empty or
		// other selection leaves it null.
		ISelection selection = getNavView().getSite().getSelectionProvider().getSelection();
		if(selection != null)
		{
			if(selection instanceof TreeSelection)
			{
				TreeSelection t = (TreeSelection) selection;
				Object obj = t.getFirstElement();
				if(obj instanceof IResource)
				{
					IResource resource = (IResource) obj;
					project = resource.getProject();
				}
			}
		}
		return project;
	}
	
	private IProject getProjectViaEditor(IWorkbenchWindow wind)
	{
		IProject project = null;
		IWorkbenchPage page = wind.getActivePage();
		IEditorPart editor = page.getActiveEditor();
		if(editor != null)
		{
			IEditorInput editorInput = editor.getEditorInput();
			if(editorInput != null && editorInput instanceof IFileEditorInput)
			{
				IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
				IFile file = fileEditorInput.getFile();
				project = file.getProject();
			}
		}
		return project;
	}
	
	
	protected void promtpToSaveAll()
	{
		// A null current Display means this is not the UI thread, so the method runs itself again
		// through syncExec, which blocks until the save is done.
		if(Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					promtpToSaveAll();
				}
			});
			return;
		}
		// Passing true makes the workbench ask the user before saving dirty editors.
		window.getWorkbench().saveAllEditors(true);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
	}

	/**
	 * Caches the window object.
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}
}
