package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.ExtensionUtil;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Provides access to resources and resource properties.
 */
public class ResourceManager {
	/** List of files to update */
	static Vector fileList = new Vector();
    /** Selected plugin project, file, folder */
    private ISelection selection;
	/** The current navigatorView */
	private ResourceNavigator navigatorView;
	
	public static final IProject getProject(String projectName){
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
		return root.getProject(projectName);
	}
	
	/**
	 * Get the path to the currently selected file or directory within the IDE
	 * @return The file/dir's path (if any selected) or "" (if none selected)
	 */
	public String getPathToSelectedResourceInNavigator() {
		IResource res = getSelectedResourceInNavigator();
		String retVal;
		if (res != null) {
			retVal = res.getLocation().toOSString();
		} else {
			retVal = "";
		}
		return retVal;
	}

    /**
     * This method will return the tree selection that the user currently has selected in the workspace tree.
     * <p>
     * There are several ways to get the selected item in a tree.
     * @return the tree selection, or null if the selection is not a tree selection
     */
    public TreeSelection getSelectedTreeResourcesInNavigator()
    {
        TreeSelection retSelection=null;
    	ISelection selection = getSelectionInNavView();
        if ((selection!=null) && (selection instanceof TreeSelection))
        {
            return (TreeSelection) selection;
        }

        return retSelection;
    }
    /**
     * This method will return the tree path that the user currently has selected in the workspace tree.
     * <p>
     * There are several ways to get the selected item in a tree. This uses a single resource
     * @return the first selected resource, or null if none
     */
    public IResource getSelectedResourceInNavigator()
    {
    	IResource retResource=null;
    	TreeSelection treeSelection = getSelectedTreeResourcesInNavigator();
    	if (treeSelection!=null)
    	{
    		Object firstElement = treeSelection.getFirstElement(); 
        
	        if(firstElement instanceof IResource){
	            retResource = (IResource)firstElement;
	        }
    	}
        return retResource;
    }
	/**
	 * This method will return the current selection in the navigator.
	 * 
	 * @return The current selection of the navigator view, or null when none is open.
	 * 
	 */
	private ISelection getSelectionInNavView() {
		// Non-SWT thread? Make it safe
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					getSelectionInNavView();
				}
			});
			return selection;
		}
		// With no navigator open in the active page there is no selection.
		ResourceNavigator nav = getNavView();
		selection= nav == null ? null : nav.getSite().getSelectionProvider().getSelection();
		return selection;
	}

	/**
	 * This method will return a handle to the current instance of the eclipse Navigator now.
	 * 
	 * @return Handle to the active ResourceNavigator
	 */
	private ResourceNavigator getNavView() {
		// Non-SWT thread? Make it safe
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					getNavView();
				}
			});
			return navigatorView;
		}

		if(navigatorView == null) {
			IWorkbenchPage wpg = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			IViewReference[] vrs = wpg.getViewReferences();
			int vrsLen = vrs.length;
			for (int x = 0; x < vrsLen; x++) {
				IViewReference ivr = vrs[x];
				IViewPart view = ivr.getView(true);
				if (view instanceof ResourceNavigator) {
					navigatorView = (ResourceNavigator) view;
				}
			}
		}
		return navigatorView;
	}
	
	public static final String getDOM_DIRECTORY(IProject project) {
		return ProvideXOOADPlugin.getPvxDOMPath(project);
	}

	public static final IContainer getFolder(String folderPath) {
		Path pathToFolder = new Path(folderPath);
		IResource resource = ResourcesPlugin.getWorkspace().getRoot()
              .getContainerForLocation(pathToFolder);
		if(resource == null) {
			IContainer resources[] = ResourcesPlugin.getWorkspace().getRoot()
				.findContainersForLocation(pathToFolder);
			if(resources != null) {
				if(resources.length > 0) {
					resource = resources[0];
				}
			}	
		}
		
		if((resource != null) && resource.exists() &&
				(resource.getType() == IResource.FOLDER) &&
				(resource instanceof IContainer)) {
			return (IContainer)resource;
		}
		else {
			return null;
		}
	}

	public static final IResource getResource(String filePath) {
		Path pathToFile = new Path(filePath);
		IResource resource = ResourcesPlugin.getWorkspace().getRoot()
                              .findMember(pathToFile);
		if(resource == null) {
			resource = getFile(filePath);
			if(resource == null) {
				resource = getFolder(filePath);
			}
		}
		return resource;
	}
	
	public static final IFile getFile(String filePath) {
		Path pathToFile = new Path(filePath);
		IFile resource = ResourcesPlugin.getWorkspace().getRoot()
                              .getFileForLocation(pathToFile);
		if(resource == null) {
			IFile resources[] = ResourcesPlugin.getWorkspace().getRoot()
				.findFilesForLocation(pathToFile);
			if(resources != null) {
				if(resources.length > 0) {
					resource = resources[0];
				}
			}	
		}
		
		if(resource != null && resource.exists() && 
				(resource.getType() == IResource.FILE)) {
			return resource;
		}	
		return null;
	}

	public static final String getProperty(IResource file, String pref) {
		try {
		 return file.getPersistentProperty(
				 new QualifiedName("com.elderix.ooadide", pref));
		}
		catch(CoreException e) {
			return "";
		}
	}

	public static final boolean setProperty(IResource file, 
		String pref, String value) {
		try {
		file.setPersistentProperty(
			new QualifiedName("com.elderix.ooadide", pref), value);
		}
		catch(CoreException e){
			return false;
		}
		return true;
	}
	
	public static final boolean isValidPvxExtension(String extension) {
		return ExtensionUtil.isPvxEditorExtension(extension);
	}
	
	public static final void addToPropertyUpdateList(String filePath,
			String pref, String value) {
		UpdateProp prp = new UpdateProp(filePath, pref, value);
		fileList.add(prp);
	}
	
	/**
	 * Forces resources to update their file properties from the
	 * pending update list, then clears the list.
	 */
	public static final void doUpdateProps() {
		if(!fileList.isEmpty()) {
			Iterator it = fileList.iterator();
			while(it.hasNext()) {
				UpdateProp prp = (UpdateProp) it.next();
				IFile file = getFile(prp.file);
				if((file != null) && file.exists()) {
					setProperty(file, prp.pref, prp.value);
				}
			}
			fileList.clear();
		}
	}
	
	/**
	 * Returns the path to the preferred ProvideX exe file for a given
	 * resource.
	 * 
	 * @param filePath Path to a file (file does not have to exist).
	 * 
	 * @return Absolute path to ProvideX exe.
	 */
	public static String getFilesPvxExePath(String filePath) {
		IFile srcFile = getFile(filePath);
		return new Path(PvxUtil.getPvxPath(srcFile)).toOSString();
	}
	
	/**
	 * Returns default PVX path.
	 */
	public static String getDefaultPvxExePath(String filePath) {
		return PvxUtil.getDefaultPvxPath();		
	}
	
	/**
	 * Returns default PVX path.
	 */
	public static String getDefaultPvxExePath() {
		return PvxUtil.getDefaultPvxPath();		
	}
	
	/*
	 * Method calls the ProvideX Build in static method to determine if a pvx resource is in the
	 *  valid build source directory or not   
	 */
	public static boolean isResourceInSourceDirectory(IResource resource)
	{
		return ProvideXBuilder.isInSrcDir(resource);
	}
	
	public static String getWorkspace()
	{
		
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}
	
	public static IResource getWorkspaceResource()
	{
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	public static IWorkspace getIWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}
	
	public static String getRequestSocket()
	{
		return ""+PvxRequestManager.getInstance().getEventPort();
	}
	
	public static ArrayList getDependentPlugins(){
		return ProvideXOOADPlugin.getDependentPluginList();
	}
}
