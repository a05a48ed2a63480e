/*
 * Runs the external UE_Search program and shows the hits it reports as bookmarks and search
 * matches. The program starts in the helper path's "uesearch/" directory and receives that
 * directory, the chosen project or workspace location, and the request socket. Output lines are
 * echoed to the console until a "[SEARCH_RESULTS]" header appears. Each later
 * "path|line|description" line becomes a `PvxProblem`, and `doMarking` passes it to the search
 * result view and to `markProblemFile`. Every method that touches the UI re-runs itself through
 * `syncExec` when called off the display thread.
 */
package com.elderix.ooadide.uesearch;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.PvxProblem;
import com.elderix.ooadide.eventmanager.ResourceManager;
import com.elderix.ooadide.util.ProcessRunner;
import com.elderix.ooadide.util.PvxUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.IContextMenuContributor;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the external UE_Search process and marks the
 * reported results as bookmarks and search matches.
 */
public class UE_SearchAction implements IWorkbenchWindowActionDelegate {

	public void run( IAction action ) {
		actionPerformed( action );
	}
	
	public void init( IWorkbenchWindow window ) {
	}
	
	public void selectionChanged( IAction action, ISelection selection ) {
	}
	
	public void dispose() {
	}
	
	public void actionPerformed( final Object params  ) {
		// `Display.getCurrent()` is null off the UI thread; `syncExec` re-enters on the UI thread
		// and blocks until done, so the whole process run then happens on the UI thread.
		if( Display.getCurrent() == null ){
			Display.getDefault().syncExec(new Runnable() { public void run(){
				actionPerformed(params);
			}});
		}else{
			updateStatusBar("Running MAS Search");
			
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			
			ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
			try{
				String workingDir = new StringBuilder(String.valueOf(ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath())).append("uesearch/").toString();
				
				//----- work out Project ---
				IProject project = PvxUtil.getProjectFromNavView();
				// The project comes from the navigator, then from the active editor; if neither
				// gives one, the workspace root location is searched.
				if( project == null ){ 
					project = PvxUtil.getProjectViaEditor();
				}
				String location= null;
				if( project==null ){
					location = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
				}else{
					location = project.getLocation().toOSString();
				}
				//---- end of work out Project ---
				
	
				String[] args = new String[3];
				args[0] = workingDir;
				args[1] = location;
				args[2] = ResourceManager.getRequestSocket();
				
				Process process = ProcessRunner.createProcess(workingDir, "UE_Search", args);
				
				is = process.getInputStream();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
	
				String line=br.readLine();
				String findStr = "";
				while( line!=null && !line.equals("[SEARCH_RESULTS]") ){
					// The last line starting with this prefix is kept as the search label; it
					// stays empty if no such line appears.
					if( line.startsWith("Find....................") ) findStr = line;
					console.println(  line, 1 );
					line=br.readLine();
				}
				
				ArrayList marksToApply = new ArrayList();
				// If the output ends before the header, nothing is collected and no marking
				// happens.
				if( line!=null && line.equals("[SEARCH_RESULTS]") ){
					console.println(  "Marking files....", 1 );
					line=br.readLine();
					while( line!=null ){
						line = line.trim();
						if( !line.equals("") ){
							// The split is on a literal pipe; lines with fewer than three fields
							// are skipped silently, and extra fields are ignored.
							String [] details = line.split("\\|");
							if( details.length > 2 ){
								String path = details[0];
								IFile resource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(path));
								
								if( resource != null && resource.exists() ){
									String lineNo = details[1];
									String desc = details[2];
		
									lineNo = PvxUtil.replaceAll(lineNo,"(","");
									lineNo = PvxUtil.replaceAll(lineNo,")",""); // make robust
									int lineNumb = Integer.parseInt(lineNo);
									
									// The start and end line are the same, so each hit covers one
									// line.
									PvxProblem prb = new PvxProblem(false, resource.getLocation().toOSString(), "", lineNumb, lineNumb, desc, resource );
									marksToApply.add(prb);
								}else{
									console.println(  "Resource not found in workspace: "+ path, 2 );
								}
							}
						}
						
						line=br.readLine();
					}
				}
				if( !marksToApply.isEmpty()){
					doMarking(marksToApply, findStr );
				}
				console.println(  "Done, see Bookmarks view for results", 1 );
				
				// --------- reset status bar ---------------
				updateStatusBar("");
				
			}
			catch (Exception err) {
				// Any failure is only printed to stderr; the status bar keeps its "Running" text
				// because the reset is skipped.
				err.printStackTrace();
			}finally{
				if( is != null ){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if( isr != null ){
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if( br != null ){
					 try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	
    private void updateStatusBar( final String msg ){
		if( Display.getCurrent() == null ){
			Display.getDefault().syncExec(new Runnable() { public void run(){
				updateStatusBar(msg);
			}});
		}else{
			IWorkbenchPage wpg = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference[] vrs = wpg.getViewReferences();
			int vrsLen = vrs.length;
			
			// Counts the matching views so the loop stops once both the console and the bookmark
			// view have the message.
			int foundView = 0;
			for (int x = 0; x < vrsLen; x++) {
				IViewReference ivr = vrs[x];
				
				if( ivr.getId().equals( "org.eclipse.ui.console.ConsoleView" )
						|| ivr.getId().equals( "org.eclipse.ui.views.BookmarkView")) {
					// `getView(true)` restores the view if needed, so the message can be shown
					// even in a view that was not yet created.
					IViewPart view = ivr.getView(true);	
					PvxUtil.showMessageOnStatusBar( msg, view );
					foundView++;
					if(foundView == 2) break;
				}
			}
		}
	}

    
	private void doMarking( final ArrayList marksToApply, final String findStr ) {
		if( Display.getCurrent() == null ){
			Display.getDefault().syncExec(new Runnable() { public void run(){
				doMarking( marksToApply, findStr );
			}});
		}else{
			int len = marksToApply.size();
			
			if( len > 0 ){
				ILabelProvider labelProvider = null;
				IRunnableWithProgress operation = null;
				ISearchResultView view = UESearchResultView.getDefault();
				IAction gotoAction = new SearchGotoAction(view);
				ImageDescriptor imageDescriptor = null;
				String pageId = "";
				IContextMenuContributor contributor = null;
				IGroupByKeyComputer groupByKeyComputer = null;
				// Starts a new result set in the view, labelled with the "Find" line; the page id
				// is empty and the other arguments are null.
				view.searchStarted( pageId, findStr, imageDescriptor, contributor , labelProvider, gotoAction, groupByKeyComputer, operation );
				
				PvxProblem p; 
				for (int x = 0; x < len; x++) {
					p = (PvxProblem) marksToApply.get(x);
					markProblemFile( (IFile)p.getResource(), p.getDescription(), p.getStartLine(), view );
				}
				view.searchFinished();
			}
		}
	}
	
    /**
     * Creates two markers per hit: a transient bookmark for the Bookmarks view and a search
     * marker, which is added to the result view. Each attribute block has its own catch, so a
     * failure while setting bookmark attributes still lets the search marker be created. A
     * `CoreException` from `createMarker` ends the method.
     */
    public void markProblemFile( IFile file, String desc, int lineNo, ISearchResultView view ) {
		try {
			IMarker bookmarker = file.createMarker(IMarker.BOOKMARK);
			if (bookmarker.exists()) {
				try {
					bookmarker.setAttribute(IMarker.MESSAGE, desc);
					bookmarker.setAttribute(IMarker.LOCATION, file.getName());
					bookmarker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
					// Transient markers are not saved with the workspace, so these bookmarks do
					// not survive a restart.
					bookmarker.setAttribute(IMarker.TRANSIENT, true);
					bookmarker.setAttribute(IMarker.LINE_NUMBER, lineNo);
					bookmarker.setAttribute(IMarker.SEVERITY , IMarker.SEVERITY_INFO);
				} catch (Exception e) {
					PvxUtil.log( e.getMessage(), e );
				}
			}
			IMarker searchmarker = file.createMarker("org.eclipse.search.searchmarker");
			if (searchmarker.exists()) {
				try {
					searchmarker.setAttribute(IMarker.MESSAGE, desc);
					searchmarker.setAttribute(IMarker.LOCATION, file.getName());
					searchmarker.setAttribute(IMarker.LINE_NUMBER, lineNo);
					view.addMatch(desc, file, file, searchmarker );
				} catch (Exception e) {
					PvxUtil.log( e.getMessage(), e );
				}
			}
		} catch (CoreException e) {
			PvxUtil.log( e.getMessage(), e );
		}
	} 
}
