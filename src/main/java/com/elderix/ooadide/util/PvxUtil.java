package com.elderix.ooadide.util;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.editors.templates.TemplateEditorUI;
import com.elderix.ooadide.preferences.PreferenceConstants;
import com.elderix.ooadide.preferences.ProvideXPreferencePage;
import com.elderix.ooadide.properties.ProvideXPropertyPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * A collection of handy methods for performing several different
 * tasks common to ALL of the ProvideX/Eclipse integration project.
 * 
 */
public class PvxUtil 
{
    // The separator to use when parsing labels for pvx obj gen elements
    public static final String PVX_LABEL_SEP = "<%3B>";

    private static ResourceNavigator navigatorView;
    
    /**
     * Prefix keywords for preference keys. getDataTypeForPref maps them to the *_DATA codes below.
     */
    public static final String BOOLEAN = "BOOLEAN";
    public static final String STRING = "STRING";
    public static final String DIRECTORY = "DIRECTORY";
    public static final String FILE = "FILE";
    public static final String LIST = "LIST";
    public static final String RADIOGROUP = "RADIOGROUP";

    public static final int STRING_DATA = 1;
    public static final int BOOLEAN_DATA = 2;
    public static final int DIRECTORY_DATA = 3;
    public static final int FILE_DATA = 4;
    public static final int LIST_DATA = 5;
    public static final int RADIOGROUP_DATA = 6;
    public static final int TRACE_TO_STANDARDOUT = 1;
    public static final int TRACE_TO_ERRORLOG = 2;
    /**
     * 0 disables tracing. TRACE_TO_STANDARDOUT or TRACE_TO_ERRORLOG selects where traced events
     * go.
     */
    private static int TRACE_EVENTS = 0;
    
    public static final int OS_WINDOWS = 1;
    public static final int OS_LINUX = 2;
    public static final int OS_UNIX = 3;
    public static final int OS_APPLE_OSX = 4;
    
    private static int currentOS = -1;
    private static IPreferenceStore store;
    
    // The list of valid executables that we have verified on this machine
    public static HashMap validExecutables = new HashMap();
    
	/**
	 * getPrefsStore
	 * @return A handle to the store object for the ProvideXPlugin
	 */
	public static IPreferenceStore getPrefsStore() 
	{
		// Fetched from the plugin instance on first use and then cached.
		if(store == null)
			store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		return store;
	}

    /**
     * getOperatingSystem
     * @return The operating system on which this machine is running
     */
    public static int getOperatingSystem()
    {
        // -1 means the OS has not yet been detected. Detection runs once and the result is cached.
        if(currentOS == -1)
            currentOS = initOperatingSystem();
        
        return currentOS;
    }
    
    /**
     * initOperatingSystem
     * @return The operating system on which this machine is running
     */
    public static int initOperatingSystem() 
    {
        // Unrecognized OS names default to OS_WINDOWS. Linux and Mac OS X both map to OS_UNIX, so
        // this method never returns OS_LINUX or OS_APPLE_OSX.
        int retVal = OS_WINDOWS;
        String lcOSName = System.getProperty("os.name").toLowerCase();
        
        if(lcOSName.startsWith("windows"))
            retVal = OS_WINDOWS;
        else
        if(lcOSName.startsWith("linux"))
            retVal = OS_UNIX;
        else
        if(lcOSName.startsWith("mac os x"))
            retVal = OS_UNIX;
        else
        if(lcOSName.startsWith("solaris"))
            retVal = OS_UNIX;
        else
        if(lcOSName.startsWith("hp-ux"))
            retVal = OS_UNIX;
        else
        if(lcOSName.startsWith("aix"))
            retVal = OS_UNIX;
        else
        if(lcOSName.startsWith("freebsd"))
            retVal = OS_UNIX;
        
        return retVal;
    }

    /**
     * getFileProperty
     * @param srcFile    The resources whose property we're trying to find
     * @param propKey    The key (or name) for this property
     * @return           The value of the given property for the given resource
     * We access a resource's persistent property using a resource and a key.
     * This method returns the resource's value given the key with which it is associated.
     */
    public static String getFileProperty(IResource srcFile, String propKey)
    {
        String rVal = null;
        try 
        {
            // Properties live under the "com.elderix.ooadide" qualifier. A missing one falls back to
            // the property page's default for that key.
            rVal = srcFile.getPersistentProperty(new QualifiedName("com.elderix.ooadide", propKey));
            if(rVal == null)
                rVal = ProvideXPropertyPage.getDefaultValue(propKey, srcFile);
        } 
        catch (CoreException e) 
        {
            PvxUtil.log(e.getMessage() + " propKey " + propKey, e);
        }
        // Never returns null. A failed read or a missing default both give "".
        if(rVal == null)    // The methods in this class assume that values will not be null.
            rVal = "";
        return rVal;
    }

    static Shell shell;
	static boolean shellInit;
	/**
	 * getShell
	 * @return  The active window's shell
	 * When called off the UI thread, the shell is fetched on the UI thread
	 * and we wait until it is available. Otherwise, just return the plug-in's
	 * active window's shell.
	 */
	public static Shell getShell() 
	{
		if(Display.getCurrent()==null) 
		{
			// The flag is raised before the cache check so that, once a shell is cached, the wait
			// below ends at once.
			shellInit=true;
			if(shell==null) 
			{
				shellInit=false;
				// Off the UI thread, the shell is fetched once through syncExec and then cached.
				// syncExec blocks until the runnable has run. Later off-thread calls return that
				// cached shell even if another window has since become active.
				Display.getDefault().syncExec(new Runnable() 
					{ public void run() { shell=ProvideXOOADPlugin.getPvxPluginInstance()
									       .getWorkbench()
									       .getActiveWorkbenchWindow()
									       .getShell(); 
						shellInit=true; } });
			}
			// Wait until the main display/shell is up and then return it
			while(!shellInit); 
			return shell;
		}
		
		// On the UI thread the active window is asked every time, and nothing is cached here.
		return ProvideXOOADPlugin.getPvxPluginInstance().getWorkbench()
										               .getActiveWorkbenchWindow()
										               .getShell();
	}

    /**
     * replaceAll
     * @param base       The string to modify
     * @param search     The string to search for
     * @param replace    The string to insert in place of the search string
     * @return           The modified string
     */
	public static String replaceAll(String base, String search, String replace)
    {
	    // Any null argument yields null, not the base string.
	    if(base==null || search==null || replace==null)
	        return null;
        
        String out = base;
        
        // lowercase the search string for case-insensitive compare
        int pos = out.toLowerCase().indexOf(search.toLowerCase());
		// The search goes on after the inserted text, so a replace that holds search is not
		// searched again; an empty search replaces nothing.
		// For example, replaceAll("aXbx", "x", "-") gives "a-b-".
		while (pos>-1 && search.length()>0) 
        {
			out=out.substring(0,pos)
                    +replace
                    +out.substring(pos+search.length());
            
			pos = out.toLowerCase().indexOf(search.toLowerCase(), pos+replace.length());  // lowercase the search string for case-insensitive compare
		}
        
		return out;
    }
    
    /**
     * getDefaultPvxPath
     * @return      The default path to the ProvideX executable
     */
    public static String getDefaultPvxPath()
    {
        // The value returned is the one read here. A path chosen on the preference page opened
        // below is not returned by this call.
        String rVal = getPrefsStore().getString("pathPreference");
        
        if(checkIfExeIsInValidList(rVal) == false)
            showPvxPrefPage();
        
        return rVal;
    }

    /**
     * showPvxPrefPage
     * Open up the preferences page and let the user choose
     * a path to the ProvideX executable.  
     */
    public static void showPvxPrefPage()
    {
        // Off the UI thread, the call reruns itself through syncExec, and the caller blocks until
        // the dialog closes.
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showPvxPrefPage(); } });
            
            return;     
        }
        
		ProvideXPreferencePage prefPage = new ProvideXPreferencePage(); // Create an instance of the preference page
		PreferenceDialog dial = PreferencesUtil.createPreferenceDialogOn(null, ProvideXPreferencePage.ID, null, null);
		dial.setErrorMessage("Configure the default ProvideX executable path");
		dial.open();
    }
    
    /**
     * getPvxPath
     * @param srcFile   The source file for which we want to open
     * @return          The path to the ProvideX executable to use on this machine
     * 
     * This method consults the resource's property first and falls back
     * to the default path from the preference page.
     */
    public static String getPvxPath(IResource srcFile)
    {        
        String rVal = getFileProperty(srcFile, "pathPreference");
        // The resource property wins. The preference default is used only when both the property
        // and its page default are empty. For a property path the check only warns the user; the
        // path is returned whether or not it passes.
        if(rVal == null || rVal.equals(""))
            rVal = PvxUtil.getDefaultPvxPath();
        else
            checkIfExeIsInValidList(rVal);
        
        return rVal;
    }
    
    private static boolean checkIfExeIsInValidList(String exePath)
    {
        // Reports a failing path to the user with an error dialog.
        return checkIfExeIsInValidList(exePath, true);
    }
    
    private static boolean checkIfExeIsInValidList(String exePath, boolean informUser)
    {
        boolean isValidExe = true;
        // An empty path is rejected without running the executable check.
        if(exePath.equals(""))
        {
            isValidExe = false;
            if(informUser)
                showErrorDialogue("Invalid Executable", exePath + " is not a valid ProvideX Executable");
        }
        else
        if(validExecutables.containsKey(exePath.toUpperCase()) == false)
        {
            isValidExe = RunUtil.validateExecutable(exePath);
            if(isValidExe)
                validExecutables.put(exePath.toUpperCase(), exePath);
            else
            if(informUser)
                showErrorDialogue("Invalid Executable", exePath + " is not a valid ProvideX Executable");
        }
        return isValidExe;
    }
    /**
     * traceEvent
     * @param eventName   The name of the event to print out; this event will be followed by its params
     * @param detail      Any information to be included. For example: On a file rename event, indicate the new name of the file
     * @param buildProps  The properties associated with the event.  
     */
    public static final void traceEvent(String eventName, String detail, Properties buildProps)
    {
        // TRACE_EVENTS starts at 0, which matches neither case, so nothing is traced unless it is
        // changed.
        switch(TRACE_EVENTS)
        {
            case TRACE_TO_STANDARDOUT:
                System.out.println("");
                System.out.println("**[Event Start]**");
                System.out.println(eventName);
                System.out.println(detail);
                if(buildProps == null || buildProps.isEmpty())
                    System.out.println("Build arguments is empty");
                else
                for(Enumeration<Object> eKeys = buildProps.keys(); eKeys.hasMoreElements();)
                {
                    String key = eKeys.nextElement().toString();
                    String value = buildProps.get(key).toString();
                    System.out.println(key + " = " + value);
                }
                System.out.println("");
                break;
                
            case TRACE_TO_ERRORLOG:
                log(eventName, null);
                log(detail, null);
                if(buildProps == null || buildProps.isEmpty())
                    log("Build arguments is empty", null);
                else
                for(Enumeration<Object> eKeys = buildProps.keys(); eKeys.hasMoreElements();)
                {
                    String key = eKeys.nextElement().toString();
                    String value = buildProps.get(key).toString();
                    log(key + " = " + value, null);
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * log
     * @param t    The throwable whose message we'd like to print to the workbench error log.
     */
    public static final void log(Throwable t)
    {
        log(t.getMessage(), t);
    }

    /**
     * log
     * @param message    The message to print to the workbench error log
     * @param throwable  The throwable whose stack trace should be appended to the log message
     */
    public static final void log(String message, Throwable throwable) 
    {
        // Writes to the workbench error log. traceEvent and toStandardOut pass null for throwable.
        WorkbenchPlugin.log(message, throwable);
    }
    
    /**
     * writeToConsole
     * @param msg   The message to output to the ProvideX console
     */
    public static void writeToConsole(final String msg)
    {
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { writeToConsole(msg); } });
            
            return;     
        }
        
        ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
        console.println(msg, 1);
    }
    
    /**
     * showMessageDialogue
     * @param title   The title to give the message
     * @param msg The message to display
     */ 
    public static void showMessageDialogue(final String title,final String msg)
    {
        // As in the other dialog helpers, a call off the UI thread is handed to it with syncExec,
        // so the caller waits until the user dismisses the dialog.
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showMessageDialogue(title, msg); } });
            
            return;     
        }
        MessageDialog.openInformation(null, title, msg);
    }

    /**
     * ConfirmDialShower
     * simple class to be a Runnable for use with Display.
     *
     */
    public static class ConfirmDialShower implements Runnable
    {
    	public String title;
    	public String message;
		/**
		 * Stays false until run has shown the dialog. False also means the user did not confirm.
		 */
		boolean doit;
		
		public ConfirmDialShower(String initTitle, String initMessage)
		{
	    	title = initTitle;
	    	message = initMessage;
		}
	    public void run()
	    {
	    	doit = MessageDialog.openConfirm(null, title, message);
	    }
	    public boolean isDoable()
	    {
	    	return doit;
	    }
	}
    
    /**
     * showMessageOnStatusBar
     * parameter unfortunately looks extranious to allow for run thru display thread.
     * @param msg The message to display
     */ 
    public static void showMessageOnStatusBar(final String msg, final IViewPart view)
    {
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showMessageOnStatusBar(msg, view); } });
            
            return;     
        }
        // view must not be null. The message replaces whatever the status line showed before.
        view.getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
    }
    /**
     * showMessageOnStatusBar
     * parameter unfortunately looks extranious to allow for run thru display thread.
     * @param msg The message to display
     */ 
    public static void showMessageOnStatusBar(final String msg, final IEditorPart editor)
    {
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showMessageOnStatusBar(msg, editor); } });
            
            return;     
        }
        editor.getEditorSite().getActionBars().getStatusLineManager().setMessage(msg);
    }

    /**
     * showConfirmDialogue
     * @param title   The title to give the message
     * @param msg The message to display
     */ 
    public static boolean showConfirmDialogue(final String title,final String msg)
    {
    	ConfirmDialShower confirmD = new ConfirmDialShower(title, msg);	
		
        // syncExec returns only after run has finished, so doit is set before it is read.
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(confirmD);
            return confirmD.isDoable();
        }
        confirmD.run();
        return confirmD.isDoable();
    }
    
    /**
     * showWarningDialogue
     * @param title   The title to give the warning
     * @param msg The warning to display
     */ 
    public static void showWarningDialogue(final String title,final String msg)
    {
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showWarningDialogue(title, msg); } });
            
            return;     
        }
        MessageDialog.openWarning(null, title, msg);
    }
    
	/**
     * showErrorDialogue
     * @param title   The title to give the error message
     * @param msg The error message to show
     */ 
    public static void showErrorDialogue(final String title,final String msg)
    {
        if(Display.getCurrent() == null)
        {
            Display.getDefault().syncExec(new Runnable ()
                    { public void run() { showErrorDialogue(title, msg); } });
            
            return;     
        }
        MessageDialog.openError(null, title, msg);
    }
    
    /**
     * createChooseProjectDial
     * Returns the project that the user chooses from a dialog
     * listing the given projects, or null if the dialog is cancelled.
     */
	public static IProject createChooseProjectDial(IProject[] projects, IProject pvxProject, Shell shell)
	{
		IProject retVal = null;
		ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, labelProvider);
		dialog.setTitle("Select Project");
		dialog.setMessage("Choose a project to constrain the search for ProvideX program");
		dialog.setElements(projects);
		// Preselects pvxProject when one is given. Returns the first chosen project, or null on
		// cancel.
		if(pvxProject!=null)
		    dialog.setInitialSelections(new Object[] { pvxProject });
		
		if(dialog.open() == Window.OK)
		{
			retVal = (IProject)dialog.getFirstResult();
		}	
		return retVal;
	}

    /**
     * createChooseResourceDial
     * Returns the root resource that the user chooses using the mouse and possibly the
     * search string.
     */
	public static IResource createChooseResourceDial(IContainer rootContainer, IProject pvxProject, Shell shell, String title, String msg, int type)
	{
		IResource retVal = null;
        
		// type is the resource type mask for ResourceListSelectionDialog and limits which kinds of
		// resources are listed.
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(shell, rootContainer, type);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		if(pvxProject!=null)
		    dialog.setInitialSelections(new Object[] { pvxProject });
        
		if(dialog.open() == Window.OK)
		{
			Object[] rets = dialog.getResult();
			// Only the first result is returned, and only if it is a resource.
			if(rets!=null && rets.length > 0 && rets[0] instanceof IResource)
				retVal = (IResource)rets[0];
		}
		return retVal;
	}
    
    /**
     * isPvxProject
     * @param project The potential project to check
     * @return Is the given project a ProvideX project?
     * According to the respective nature id
     */
    public static final boolean isPvxProject(IProject project) 
    {
        // Closed projects, and projects whose description cannot be read, count as not ProvideX
        // projects.
        if (project != null && project.isOpen()) 
        {
            try
            {
                IProjectDescription description = project.getDescription();
                String[] natures = description.getNatureIds();
                
                for (int i = 0; i < natures.length; i++) 
                {
                    if ("com.elderix.ooadide.provideXNature".equals(natures[i]))
                    {
                        return true;
                    }
                }
            } 
            catch (CoreException e) 
            {
                PvxUtil.log(e.getMessage(), e);
            }
        }
        return false;
    }
    
    /**
     * findPvxProjects
     * @return All of the projects in this workspace for which our Nature is set.
     */
    public static final IProject[] findPvxProjects()
    {
        IProject[] allProjects = getWorkspaceRoot().getProjects();
        Vector rProjects = new Vector();
        
        for(int x = 0, nProjs = allProjects.length; x < nProjs; x++)
        {
            IProject project = allProjects[x];
            // Closed projects are skipped. A project whose description cannot be read is logged
            // and left out.
            if (project != null && project.isOpen()) 
            {
                try
                {
                    IProjectDescription description = project.getDescription();
                    String[] natures = description.getNatureIds();
                    
                    for (int i = 0; i < natures.length; i++) 
                    {
                        if ("com.elderix.ooadide.provideXNature".equals(natures[i]))
                        {
                            rProjects.add(project);
                        }
                    }
                } 
                catch (CoreException e) 
                {
                    PvxUtil.log(e.getMessage(), e);
                }
            }
        }
        IProject[] rVal = new IProject[rProjects.size()];
        rVal = (IProject[])rProjects.toArray(rVal);
        
        return rVal;
    }
    
    /**
     * getWorkspaceRoot()
     * @return The default workspace root
     */
	public static IWorkspaceRoot getWorkspaceRoot()
	{
		return ResourcesPlugin.getWorkspace().getRoot();
	}

    /**
     * getProjectsInPropertiesFile
     * @param filePth The path to the file to examine
     * @return A list of keyed projects described in the given file
     * Projects are listed in the properties file like this:
     * <LIST_OF_PROPERITES><list of properties>;<list of other properties>;<etc.>
     * The given file must be a text file and we return
     * a hash table whose keys are the properties listed in the
     * properties file. 
     */
    public static Hashtable getProjectsInPropertiesFile(String filePth)
    {
        FileReader fReader = null;
        BufferedReader bufReader = null;
        Hashtable propProjects = new Hashtable();
        
        try
        {
            fReader  = new FileReader(filePth);
            bufReader = new BufferedReader(fReader);
            
            String line = null;
            // Skips to the first line that contains the marker. Only that line is read, and later
            // lines are ignored.
            for(line = bufReader.readLine(); line != null && line.indexOf(PreferenceConstants.LIST_OF_PROPERITES) < 0; line = bufReader.readLine());
            
            if(line != null)
            {
                int indx = line.indexOf(PreferenceConstants.LIST_OF_PROPERITES);
                // Everything after the marker is split on ';'. For example, the marker followed by
                // "A;B;;A" gives keys A and B, each mapped to itself. Duplicates collapse and
                // empty entries drop out.
                String propList = line.substring(indx + PreferenceConstants.LIST_OF_PROPERITES.length());
                StringTokenizer toke = new StringTokenizer(propList, ";");
                while(toke.hasMoreTokens())
                {
                    String nxtProject = toke.nextToken();
                    if(nxtProject != null && nxtProject.equals("") == false)
                        propProjects.put(nxtProject, nxtProject);
                }
            }
        }
        catch(Exception e)
        {
            // A missing or unreadable file is logged, and whatever was collected so far, usually
            // an empty table, is returned.
            PvxUtil.log(e.getMessage(), e);
        }
        finally
        {
            if(bufReader != null)
            {
                try
                {
                    bufReader.close();
                }
                catch(IOException e)
                {
                    PvxUtil.log(e.getMessage(), e);
                }
            }
            if(fReader != null)
            {
                try
                {
                    fReader.close();
                }
                catch(IOException e)
                {
                    PvxUtil.log(e.getMessage(), e);
                }
            }
        }
        return propProjects;
    }

	/**
	 * Adds the project includes builder to the project's build spec
     * Puts this builder on first in the project's build spec. If the
     * builder is already present, its arguments are updated instead.
	 * @param desc The description object whose build spec to which we are adding the builder
	 * @param id   The builder id string
     * @param outputDir  Project's output directory
     * @param outputLinkDir  Location in Pvx Explorer view of project's output directory. Ex: /OutDir
     * @param inputDir   Project's source directory
     * @param inputLinkDir   Location in Pvx Explorer view of project's source directory. Ex: /Source
	 */
	public static void addBuilder(IProjectDescription desc, String id, String outputDir, String outputLinkDir, String inputDir, String inputLinkDir) 
    {
		ICommand[] commands = desc.getBuildSpec();
		ICommand nwCommand;
        ICommand[] nc;
        
		if (commands != null && commands.length > 0) 
        {
			for(int i = 0; i < commands.length; i++) 
            {
				// An existing builder keeps its place in the spec and only has its arguments
				// replaced.
				if(commands[i].getBuilderName().equals(id)) 
                {
                    setArgs(outputDir, outputLinkDir, inputDir, inputLinkDir, commands[i]);
					// Per the Eclipse API, changes to an ICommand take effect only once the build
					// spec is set again, so the same array is stored back. The description itself
					// still has to be saved to the project by the caller.
					desc.setBuildSpec(commands);
					return; // the builder is already there
				}
			}

			// create a command for insertion
			nwCommand = createCommandForBuilder(desc, id, outputDir, outputLinkDir, inputDir, inputLinkDir);

			// create a bigger command array for addition to the build spec
			nc = new ICommand[commands.length + 1];
			// Add it before other commands
			System.arraycopy(commands, 0, nc, 1, commands.length);
			// The new builder runs first: a spec [A, B] becomes [new, A, B].
			nc[0] = nwCommand;
			
		} 
        else 
        {
			// create a command for insertion
			nwCommand = createCommandForBuilder(desc, id, outputDir, outputLinkDir, inputDir, inputLinkDir);

			// create a new command array holding only the new command
			nc = new ICommand[] { nwCommand };
		}
		// add builders to the build spec for the project		
		desc.setBuildSpec(nc);
	}

    /**
     * createCommandForBuilder
     * @param desc   Description of the project to which we are adding the builder
     * @param id     The ID of the builder that we want to add
     * @param outputDir  Project's output directory
     * @param outputLinkDir  Location in Pvx Explorer view of project's output directory. Ex: /OutDir
     * @param inputDir  Project's source directory
     * @param inputLinkDir  Location in Pvx Explorer view of project's source directory. Ex: /Source
     * @return The created command
     */
	private static ICommand createCommandForBuilder(IProjectDescription desc, String id, String outputDir, String outputLinkDir, String inputDir, String inputLinkDir) 
    {
		ICommand command = desc.newCommand();
		command.setBuilderName(id);
		setArgs(outputDir, outputLinkDir, inputDir, inputLinkDir, command);
		return command;
	}
    
    /**
     * setArgs
     * @param outputDir  Project's output directory
     * @param outputLinkDir  Location in Pvx Explorer view of project's output directory. Ex: /OutDir
     * @param inputDir  Project's source directory
     * @param inputLinkDir  Location in Pvx Explorer view of project's source directory. Ex: /Source
     * @param cmd The command object whose args we are setting
     */
    private static void setArgs(String outputDir, String outputLinkDir, String inputDir, String inputLinkDir, ICommand cmd)
    {
        // Replaces all earlier arguments of the command with exactly these four keys.
        HashMap<String, String> args = new HashMap<String, String>();
		args.put("P_PROJECT_OUTPUT_DIRECTORY", outputDir);
		args.put("P_PROJECT_OUTPUT_LINK_DIRECTORY", outputLinkDir);
		args.put("P_PROJECT_SRC_DIRECTORY", inputDir);
		args.put("P_PROJECT_SRC_LINK_DIRECTORY", inputLinkDir);
		cmd.setArguments(args);
    }

	/**
	 * Adds the ProvideX Nature to the project's nature
	 * @param description The description object for which we add a nature
	 */
	public static void addNature(IProjectDescription description) 
    {
		String[] natures = description.getNatureIds();
        String[] newNatures;
        
		// The nature id is appended without checking whether it is already present, so check with
		// isPvxProject first to avoid listing it twice. Like addBuilder, this only changes the
		// description object.
		if(natures.length > 0) 
        {
			newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = "com.elderix.ooadide.provideXNature";
		}
        else
			newNatures = new String[] { "com.elderix.ooadide.provideXNature" };

		description.setNatureIds(newNatures);
	}
        
    /**
     * isNumericArg
     * @param str The string to check
     * @return Does this string contain only digits, optionally with a leading minus sign?
     */
    public static final boolean isNumericArg(String str)
    {
        // An empty string and a lone "-" both count as numeric. "-12" passes, but "1-2" fails
        // because '-' is allowed only at index 0.
        int lenStr = str.length();
        for(int x = 0; x < lenStr; x++)
        {
            if(Character.isDigit(str.charAt(x)) == false && (x != 0 || str.charAt(x) != '-')) 
                return false;
        }
        return true;
    }
    
    /**
     * getDataTypeForPref
     * @param key  The preference whose data type we're getting
     * @return     The data type for the given preference.
     */
    public static final int getDataTypeForPref(String key)
    {
        int retVal = -1;
        // Matching is by prefix, ignoring case, so "booleanShowLines" gives BOOLEAN_DATA. No
        // keyword is a prefix of another, so the order of the tests does not matter. Unknown
        // prefixes give -1.
        key = key.toUpperCase();  // Force to upper case -- the key begins with a data type keyword
        
        if(key.startsWith(STRING))
            retVal = STRING_DATA;
        else
        if(key.startsWith(BOOLEAN))
            retVal = BOOLEAN_DATA;
        else
        if(key.startsWith(DIRECTORY))
            retVal = DIRECTORY_DATA;
        else
        if(key.startsWith(FILE))
            retVal = FILE_DATA;
        else
        if(key.startsWith(LIST))
            retVal = LIST_DATA;
        else
        if(key.startsWith(RADIOGROUP))
            retVal = RADIOGROUP_DATA;
        
        return retVal;
    }
    
    /**
     * syncFolders
     * @param resToSync   The resource that we want to sync
     * @param targetRes   Resource we want sync the first resource to
     * This method creates an empty folder at the location of the first resource for those folders
     * at the location of the second resource that are not present at the location of the first resource. 
     * It has no effect if either resource is not a folder.
     */
    public static final void syncFolders(IResource resToSync, IResource targetRes)
    {
        // Files are never copied. Only the folder tree of targetRes is mirrored under resToSync,
        // recursively.
        if(resToSync instanceof IFolder == false || targetRes instanceof IFolder == false)
            return;
        
        IFolder folderToSync = (IFolder)resToSync;
        IFolder targetFolder = (IFolder)targetRes;
        
        try 
        {
            IResource[] members = targetFolder.members();
            int count;
                
            // An empty target folder ends the walk at this level.
            if(members == null || (count = members.length) <= 0)
                return;
            
            for(int x = 0; x < count; x++)
            {
                IResource memb = members[x];
                if(memb instanceof IFolder)
                {
                    IFolder curFolder = (IFolder)memb;
                    
                    // See if folder with same name exists at location of first resource
                    IFolder toCreate = folderToSync.getFolder(new Path(curFolder.getName()));
                    // create(true, true, null) forces creation and marks the folder local, with no
                    // progress monitor.
                    if(toCreate.exists() == false)
                        toCreate.create(true, true, null);
                    
                    syncFolders(toCreate, curFolder);
                }
            }
        } 
        catch (CoreException e1) 
        {
            // A failure is printed and stops the walk in this folder. Folders already created
            // stay.
            e1.printStackTrace();
        }
    }
    
    /**
     * getNavView
     * @return   The resource navigator currently open in the active page.
     */
    public static final ResourceNavigator getNavView()
    {
        // Once found, the view is cached and returned on later calls without checking the page
        // again. getView(true) may create views that were not yet created.
        if (navigatorView == null) 
        {
            IWorkbenchPage wpg = ProvideXOOADPlugin.getActivePage();
            IViewReference[] vrs = wpg.getViewReferences();
            
            // Cycle all views opened in the active page
            for( int x = 0, vrsLen = vrs.length; x < vrsLen; x++ ) 
            {
                IViewReference ivr = vrs[x];
                IViewPart view = ivr.getView( true );
                // The loop does not stop at the first match, so if several navigators are open the
                // last one in the page's list is kept.
                if( view instanceof ResourceNavigator ) 
                {
                    navigatorView = (ResourceNavigator) view;
                }
            }
        }
        
        // Null when no navigator is open in the active page.
        return navigatorView;
    }
  
    /**
     * getProjectFromNavView
     * @return The project selected in the active navigator
     * or null if we don't any project selected. If more than
     * a single project is currently selected then we return
     * the first in the list
     */
    public static final IProject getProjectFromNavView()
    {
        IProject project = null;
        // Without a navigator in the page there is no selection to take a project from.
        if(getNavView() == null)
            return project;
        ISelection selection = getNavView().getSite().getSelectionProvider().getSelection();
        if(selection!=null && selection instanceof TreeSelection)
        {
            TreeSelection t = (TreeSelection)selection;
            // Only the first selected element counts. A non-resource element gives null.
            Object obj = t.getFirstElement();
            if(obj instanceof IResource)
            {
                IResource resource = ((IResource)obj);
                project = resource.getProject();
            }                
        }
        return project;
    }
    
    /**
     * getProjectViaEditor
     * @return The project for the resource in the active editor,
     * or null if we're not in an editor
     */
    public static IProject getProjectViaEditor()
    {
        IProject project = null;
        IWorkbenchWindow wind = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = wind.getActivePage();
    
        IEditorPart editor = page.getActiveEditor();
        if(editor != null)
        {
            IEditorInput editorInput = editor.getEditorInput();
            // Only editors backed by a workspace file yield a project.
            if(editorInput != null && editorInput instanceof IFileEditorInput)
            {
                IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
                IFile file = fileEditorInput.getFile();
                project = file.getProject();
            }
        }
        
        return project;
    }

    
    /**
     * openPvxEditor
     * We have implemented our own editor for opening
     * ProvideX resources.  That editor is PvxEditor
     */
    public static void openPvxEditor(IFile file) 
    {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window or page, the file is not opened and nothing is reported.
        if (activeWorkbenchWindow == null)
            return;
        
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null)
            return;
        
        try 
        {
            activePage.openEditor(new FileEditorInput(file), PvxEditor.ID);
        } 
        catch (PartInitException e) 
        {
            // An editor that fails to open is only logged.
            PvxUtil.log(e.getMessage(), e);
        }
    }
    /**
     * getActivePvxEditor
     * If the active page is containing an active ProvideX editor
     * then return it, otherwise return null;
     * @return an active PVX editor
     */
    public static final PvxEditor getActivePvxEditor()
    {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        PvxEditor retVal = null;
        
        if (activeWorkbenchWindow != null)
        {
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();   
            if (activePage != null)
            {
                IEditorPart editor = activePage.getActiveEditor();
                // Null when the active editor is not a PvxEditor.
                if(editor instanceof PvxEditor)
                    retVal =  (PvxEditor)editor;
            }
        }
        return retVal;
    }
    
    /**
     * addVersionPluginVersion
     * @param resource  Resource to which we add a persistent property identifying the version of the ProvideXPlugin
     * The version is taken from the name of the folder containing the plugin's helper
     * directory, extended with the bundle version from the manifest if the name has no '_'.
     */
    public static final void addVersionPluginVersion(IResource resource) throws CoreException
    {
        String helperPth = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath();
        File helperDir = new File(helperPth);
        String versionName;
        
        if(helperDir.exists())
        {
            // The version is the name of the folder that holds the helper directory. If the helper
            // directory or that folder does not exist, no property is set.
            String parent = helperDir.getParent();
            if(parent != null)
            {
                File prnt = new File(parent);
                if(prnt.exists())
                {
                    versionName = prnt.getName();
                    // A name without '_' gets the manifest's Bundle-Version appended.
                    if(versionName.indexOf('_') == -1)  // Folder name carries no version suffix
                    {
                        // Try to get version from manifest file
                        File manifest = new File(prnt.getAbsolutePath() + "/META-INF/MANIFEST.MF");
                        if(manifest.exists()) 
                            versionName = getVersionFromManifest(versionName, manifest);
                    }
                    
                    resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "PLUGIN_VERSION"), versionName);
                }
            }
        }
    }

    /**
     * getVersionFromManifest
     * @param versionName  The actual name of the resource (folder) containing the Pvx plugin
     * @param manifest     The path to the file that contains the bundle-version
     * @return The given name followed by '_' and the bundle version, if one is found
     */
    private static String getVersionFromManifest(String versionName, File manifest)
    {
        FileReader reader = null;
        BufferedReader bReader = null;
        
        try
        {
            reader = new FileReader(manifest);
            bReader = new BufferedReader(reader);

            String bVersion = "bundle-version:";
            String line;
            // The header is matched case-insensitively at the start of a line, and only the first
            // match is used.
            for(line = bReader.readLine(); line != null && line.toLowerCase().startsWith(bVersion) == false; line = bReader.readLine());
            // The value keeps everything after the colon, including any space. For example,
            // "plugin" with "Bundle-Version: N" becomes "plugin_ N".
            if(line != null)
                versionName += "_" + line.substring(bVersion.length());
        }
        catch(Exception e)
        {
            // On a read error the name is returned unchanged.
            e.printStackTrace();
        }
        finally
        {
            if(reader != null)
            {
                try 
                {
                    reader.close();
                } catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
            if(bReader != null)
            {
                try
                {
                    bReader.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return versionName;
    }
    
    /**
     * getImage
     * This method returns an image with the requested id.
     * It assumes that the plugin id is the default one for ProvideX.
     */
    public static Image getImage(String pluginId, String imagePath) 
    {
    	ImageRegistry registry = TemplateEditorUI.getDefault().getImageRegistry();
    	// Images are cached in the registry under their path. The first request registers a
    	// descriptor from the "com.elderix.ooadide" plugin, and later requests reuse it.
    	Image image = registry.get(imagePath);
    	if (image == null) 
        {
    		ImageDescriptor desc = TemplateEditorUI.imageDescriptorFromPlugin("com.elderix.ooadide", imagePath);
    		registry.put(imagePath, desc);
    		image = registry.get(imagePath);
    	}
    	return image;
    }

    /**
     * toStandardOut
     * @param str   The string to send to standard out as well as the workbench error log.
     * Simple utility for the purpose of library debugging.
     */
    public static final void toStandardOut(String str)
    {
        System.out.println(str);
        PvxUtil.log(str, null);
    }
}
