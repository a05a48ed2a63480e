/*
 * Routes workbench requests, such as opening and closing editors, console output, showing, hiding
 * or querying views, and a progress dialog, through the Eclipse UI. Most actions first return if
 * the plugin is not ready or Eclipse is shutting down. While EventManager is blocking, they record
 * their own name, parameter types and arguments with DelayedMethodHandler instead of running. Off
 * the UI thread, they re-invoke themselves through syncExec, so the same checks run again on the
 * UI thread. The static dial field holds the last progress dialog created, which the visibility
 * helpers read.
 */
package com.elderix.ooadide.views;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.DelayedMethodHandler;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public class UIManager  {
	
	public static String CONSOLE_VIEW_ID = "com.elderix.ooadide.ConsoleDisplayManager";
	public static String PVCOUTLINE_VIEW_ID = "com.elderix.ooadide.pvcoutline";
	public static String IOLIST_VIEW_ID = "com.elderix.ooadide.views.iolistview";
	public static String NOMADS_VIEW_ID = "com.elderix.ooadide.nomadslibview";
	
	/**
	 * Overwritten each time createDialProgressMonitor builds a dialog; only the most recent one is
	 * seen by the visibility helpers.
	 */
	static PvxProgressMonitorDialog dial;

	public void editFile(final String filePath, final String projectName){
		
		// The request is dropped, not queued, when isDoable fails.
		if (!isDoable()) return; 
		
		// The parameter types listed here must match the signature of the method named below, in
		// order, because that pair is all DelayedMethodHandler receives to identify the call.
		if (EventManager.isBlocking()) {
			Class[] paramsClass = {String.class, String.class};
			Object[] params = {filePath, projectName};
			String methodName = "editFile";
			addMethodToInvokeLaterList( paramsClass, params, methodName );
			return;
		}
		// syncExec waits for the UI thread to finish the recursive call, so the caller returns
		// only after the editor has been opened.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					editFile(filePath, projectName);
				}
			});
		return;
		}		

		// filePath is looked up relative to the named project, not the workspace root.
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = workspaceRoot.getProject(projectName);

		IFile file = (IFile) project.findMember(filePath);
		try {
			// Uses the plugin's own editor id rather than the default editor for the file type.
			getActivePage().openEditor(new FileEditorInput(file), PvxEditor.ID);
		} catch (PartInitException e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}

	public void closeAllEditors(final boolean save){
		if (!isDoable()) return; 
		if (EventManager.isBlocking()) {
			Class[] paramsClass = {boolean.class};
			Object[] params = {save};
			String methodName = "closeAllEditors";
			addMethodToInvokeLaterList( paramsClass, params, methodName );
			return;
		}
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					closeAllEditors(save);
				}
			});
		return;
		}
		getActivePage().closeAllEditors(save);
	}
	
	/**
	 * Assumes an active workbench window exists; every editor and view operation here acts on its
	 * active page.
	 */
	private static IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
	
	/**
	 * Unlike the other queued actions, this one does not switch to the UI thread and writes
	 * straight to the console manager.
	 */
	public void printLnToConsole(String text){
		if (!isDoable()) return; 
		if (EventManager.isBlocking()) {
			Class[] paramsClass = {String.class};
			Object[] params = {text};
			String methodName = "printLnToConsole";
			addMethodToInvokeLaterList( paramsClass, params, methodName );
			return;
		}
		ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
		console.println(text, 1);
	}
	

	/**
	 * Each editor id is followed by the delimiter, so a non-empty result always ends with one; for
	 * ids a and b, the result is a, delim, b, delim, and no editors gives an empty string.
	 */
	public String getRegisteredEditors(String fileName){
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor[] regEditors = registry.getEditors(fileName);
		int numbEdir = regEditors.length;
		StringBuffer retVal = new StringBuffer();
		char delim = 0x8a;
		for (int x = 0; x < numbEdir; x++){
			retVal.append(regEditors[x].getId());
			retVal.append(delim);
		}
		return retVal.toString();
	}
	
	/**
	 * Same format as getRegisteredEditors, one delimited id for every view in the registry.
	 */
	public String getRegisteredViews(){
		IViewRegistry registry = PlatformUI.getWorkbench().getViewRegistry();
		IViewDescriptor[] regViews = registry.getViews();
		int numbViews = regViews.length;
		StringBuffer retVal = new StringBuffer();
		char delim = 0x8a;
		for (int x = 0; x < numbViews; x++){
			retVal.append(regViews[x].getId());
			retVal.append(delim);
		}
		return retVal.toString();
		
	}
	
	public void clearView(String id){
	}
	
	
	
	
	/**
	 * Returns false instead of queueing, because the caller needs an answer now. SafeVisible
	 * carries the result out of the Runnable, and syncExec waits, so isVis is set before it is
	 * read.
	 */
	public static boolean isViewVisible(String id){
		if (!isDoable() || EventManager.isBlocking()) return false;
		SafeVisible visiObj = new SafeVisible(id);
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(visiObj);
		} else {
			visiObj.run();
		}	
		return visiObj.isVisible();
	}
	
//	=================================================================================
	static class SafeVisible implements Runnable{
		/**
		 * Written by run on the UI thread and read afterwards by isViewVisible.
		 */
		boolean isVis;
		String id;
		
		public SafeVisible(String initId){
			id = initId;
			
		}
		
		@Override
		public void run() {
			// findView gives null while blocking or when the page has no such view, and that null
			// is passed to isPartVisible.
			IViewPart view = findView(id);
			isVis = getActivePage().isPartVisible(view);
		}
		
		public boolean isVisible(){
			return isVis;
		}
	}
	
	
//	=================================================================================
	private static IViewPart findView(String id){
		// Returns null while blocking, or when the active page shows no view with this id.
		if (EventManager.isBlocking()) return null;
		return getActivePage().findView(id);
	}
	
//	=================================================================================
  private static boolean isDoable(){
	  // Ready means PVX reports ready and Eclipse is not shutting down.
	  if (EventManager.isPvxReady() == false || EventManager.isEclipseShutingDown()) return false;
	  return true;
  }
	
//	=================================================================================
	
	public static void showView(final String id){
		
		if (!isDoable()) return; 
		if (EventManager.isBlocking()) {
			Class[] paramsClass = {String.class};
			Object[] params = {id};
			String methodName = "showView";
			addMethodToInvokeLaterList( paramsClass, params, methodName );
			return;
		}
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					showView(id);
				}
			});
		return;
		}
		// HostActionsView stays hidden while the progress dialog's shell is visible; otherwise its
		// JavX flag is set before it is shown.
		if (id.equals(HostActionsView.ID)) {
				if ( isPvxProgressMonitorDialogVisible() ) { 
					// The hostactions should not be shown if there is another
					//progressview visible
					return;
				}
				HostActionsView.setJavXVisible(true);
		}
		try {
			getActivePage().showView(id);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each queued call gets a new UIManager as its subject, so no instance state travels with it.
	 */
	private static void addMethodToInvokeLaterList(Class[] paramsClass, Object[] params, String methodName){
		Object subject = new UIManager();
		DelayedMethodHandler.addMethodToInvokeLaterList(subject, paramsClass, params, methodName);
	}
	
	public void addRowToView(String id, String text){
		
	}
	
	public int getNumberOfRows(String id){
		return 0;
	}
	
	
	public int getNumberOfColumns(String id){
		return 0;
	}
	
	
	public static void hideView(final String id){
		if (!isDoable()) return; 
		if (EventManager.isBlocking()) {
			Class[] paramsClass = {String.class};
			Object[] params = {id};
			String methodName = "hideView";
			addMethodToInvokeLaterList( paramsClass, params, methodName );
			return;
		}
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					hideView(id);
				}
			});
		return;
		}
		// The JavX flag for HostActionsView is cleared before its view is hidden.
		if (id.equals(HostActionsView.ID)) {
			HostActionsView.setJavXVisible(false);
		}
		IViewPart viewPart = findView(id);
		getActivePage().hideView(viewPart);  
	}

	/**
	 * Returns the new MonitorState at once. Off the UI thread the dialog is only built later, so
	 * callers may update the state before any dialog exists.
	 */
	public static MonitorState getProgressMonitor(String taskName, int toComplete){
		MonitorState retVal = new MonitorState();
		
		createDialProgressMonitor(taskName, toComplete, retVal);
		return retVal;
	}
	
	public static void createDialProgressMonitor(final String taskName, final int toComplete, final MonitorState mState){
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() { //must be asyncExec since we do not want to block
				public void run() {
					createDialProgressMonitor(taskName, toComplete, mState);
				}
			});
			return;
			
		}
		// The dialog is created with a null parent shell.
		Shell shel = null;
		try {
			dial = new PvxProgressMonitorDialog(shel);
			// Opening without blocking lets this UI-thread call return while the dialog stays up;
			// open receives the shared state to track.
			dial.setBlockOnOpen(false);
			dial.setCancelable(true);
			dial.open(toComplete, mState, taskName);
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}
	
	
	public static boolean isPvxProgressMonitorDialogVisible(){
		// True only when a dialog exists, its shell exists and that shell is visible.
		if (dial != null && dial.getShell() != null && dial.getShell().isVisible()) return true;
		return false;	
	}
	
	public static void setPvxProgressMonitorDialogVisible(boolean vis){
		// The shell is changed only when its current visibility differs from vis.
		if (dial != null && dial.getShell() != null && dial.getShell().isVisible() != vis) {
			dial.getShell().setVisible(vis);
		}
	}
}
