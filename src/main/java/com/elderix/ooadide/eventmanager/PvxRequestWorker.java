/*
 * Reads framed packets from a host socket on its own thread and turns each into an Eclipse
 * workbench action: console output, showing or refreshing a view, status bar text, workspace file
 * moves, copies, builds, refreshes, markers, persistent properties and search results. run loops
 * over readRequests, which looks for a header of three 22 chars and a 2, reads the opcode pair,
 * length and payload, and passes them to handlePacket; that dispatches on the major code to the
 * handle methods. Payload fields are decoded by arrayToString at computed offsets. The loop ends
 * once fTerminated is set, by end of stream, a read failure, a negative length or an exit packet,
 * and view work is moved onto the display thread with syncExec.
 */
package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.builder.BuildResourceAction;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.builder.PvxProblem;
import com.elderix.ooadide.uesearch.SearchGotoAction;
import com.elderix.ooadide.uesearch.UESearchResultView;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.PvxView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javxclientcontrol.JavXUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.search.ui.IContextMenuContributor;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Process requests coming from the PVX host. These will almost all be common
 * GUI operations like adding bookmarks, marking error spots in the editor,
 * performing a compile or build, showing detailed information about an
 * object in some view, etc.
 */
class PvxRequestWorker extends Thread
{
    /**
     * Major opcodes, matched against the first char after the frame header; minor opcodes come
     * from the next char, with its top bit removed, and are matched only inside their major, so
     * one char such as 'R' or 'P' can mean different things under different majors.
     */
    static final char MAJ_PRINT = 'P';
    static final char MAJ_VIEW = 'V';
    static final char MAJ_RESOURCE = 'R';
    static final char MAJ_EXIT = 'z';
    static final char MAJ_RESTART = 'Z';
    static final char MAJ_START = 'S';
    static final char MAJ_DONE = 'D';

    /**
     * Minor codes for view and resource packets; MIN_REFRESH is used by both.
     */
    static final char MIN_REFRESH = 'R';
    static final char MIN_BUILD = 'B';

    /**
     * Minors used by print packets (MIN_NONE, MIN_CONSOLE_VIEW) and by resource packets (the
     * rest).
     */
    static final char MIN_NONE = ' ';
    static final char MIN_COPY = 'C';
    static final char MIN_CONSOLE_VIEW = 'c';
    static final char MIN_MARK = 'm';
    static final char MIN_MARK_FIND = 'f';
    static final char MIN_MARK_BOOKMARK = 'b';
    static final char MIN_MOVE = 'M';
    static final char MIN_PROPERTY_SET = 'P';
    
    static final char MIN_STATUSBAR = 'S';

    /**
     * ISO-8859-1 maps every byte to the char of the same value from 0 to 255, so header and length
     * chars can be cast back to bytes unchanged.
     */
    private static final String CHARSET = "ISO-8859-1";
    
    private static final boolean TRACE = false;
    /**
     * Lower-case id the host may send with a status bar message; handleViewMajor swaps it for the
     * workbench bookmark view id.
     */
    private static final String bookmarkViewId = "org.eclipse.bookmarks";
    private Socket sock;
    /**
     * Set on this thread by the read helpers and the packet handler; run stops looping once it is
     * true.
     */
    private boolean fTerminated;
    
    PvxRequestWorker(Socket s)
    {
        sock = s;
    }
    
    public void run()
    {
    	println("");
    	println("PvxRequestWorker is starting");
    	setName("Request worker");
        BufferedReader eventReader = null; // Raw data from the PVX host on its way to being handled.
        InputStreamReader isr = null;
        
        try
        {
            // The readers wrap the socket stream and are closed in the finally block, whatever
            // ends the loop.
            isr = new InputStreamReader(sock.getInputStream(), CHARSET);
            eventReader  = new BufferedReader(isr);
            // Each pass handles at most one packet; a pass that finds no valid header returns at
            // once, so stray chars are skipped one attempt at a time.
            while (!fTerminated)
            {
            	readRequests(eventReader);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	println("PvxRequestWorker is done: ");
        	
            if( isr != null)
            {
                try
                {
                    isr.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                isr = null;
            }
            if( eventReader!= null)
            {
                try
                {
                    eventReader.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                eventReader= null;
            }
            // The socket is closed last, after both readers.
            if (sock != null)
            {
            	try
            	{
            		sock.close();
            	}
            	catch (IOException e)
            	{
            		e.printStackTrace();
            	}
           		sock = null;
            }
       	
        }
    }

    /**
     * Every trace call in this class goes through here, so they print nothing.
     */
    private void println(String string)
    {
		// Trace output is disabled.
	}

	@SuppressWarnings("unused")
	private void readRequests(BufferedReader eventReader) throws IOException
    {
    	eventReader.mark(3);
    	// synCtr counts one plus each 22 read before rchr. Input 22,22,22,2 leaves synCtr 4 and
    	// rchr 2, the only accepted header; a fourth 22 pushes synCtr to 5 and the attempt is
    	// dropped.
    	int synCtr = 1;
    	int rchr = rawRead(eventReader);
    	while (rchr == 22)
    	{
    		// Between header chars the worker waits for more input; if none becomes ready the scan
    		// stops and the check below rejects the header.
    		if (waitForSynChar(eventReader))
    		{
    			synCtr++;
    			rchr = rawRead(eventReader);
    		}
    		else
    		{
    			break;
    		}
    	}
    	
    	if (synCtr != 4
    			||  rchr != 2)
    	{
            return;
    	}
        
        // Each header char goes through read, which skips a fresh header found in its place and
        // returns the char after it.
        int major = read(eventReader);
        int minor = read(eventReader);
        // Two length chars, high first: 0x01 then 0x2C gives 300. If the low read returns -1 the
        // OR yields -1, which the negative check below treats as the end.
        int len   = ((read(eventReader) & 0xFF) << 8) | read(eventReader);
        
        // A minor above 127 flags a four-char length: the top bit is dropped from the opcode, the
        // first two chars become the high half and two more are read. Example: 0x00,0x01 then
        // 0x00,0x10 gives 0x10010, or 65552.
        if (minor > 127)
        {
        	minor -= 128;
	        len   = (len & 0XFFFF) << 16;
	        len = len | ((read(eventReader) & 0xFF) << 8) | read(eventReader);
        }
        
        int b3  = read(eventReader); // Reserved space.
        int b4  = read(eventReader); // Reserved space.
        char[] chrs = null;
        
        // A negative length ends the worker without handling the packet.
        if (len < 0)
        {
        	fTerminated = true;
        	return;
        }
        
        // A zero length leaves chrs null; arrayToString turns null into "", so handlers see empty
        // fields.
        if (len != 0)
        {
        	chrs = readPayload(eventReader, len);
        }
        handlePacket(major, minor, chrs);
    }

    /**
     * Reads len chars unless the stream ends. The buffer starts at no more than 8192 chars and
     * doubles, capped at len, only when full, so for len 20000 it grows 8192, 16384, 20000. At end
     * of stream it marks the worker terminated and returns only the chars read so far.
     */
    private char[] readPayload(BufferedReader eventReader, int len) throws IOException
    {
    	char[] buf = new char[Math.min(len, 8192)];
    	int filled = 0;
    	while (filled < len)
    	{
    		if (filled == buf.length)
    		{
    			buf = Arrays.copyOf(buf, (int) Math.min((long) len, 2L * buf.length));
    		}
    		int n = eventReader.read(buf, filled, buf.length - filled);
    		if (n < 0)
    		{
    			fTerminated = true;
    			return Arrays.copyOf(buf, filled);
    		}
    		filled += n;
    	}
    	return buf;
    }

    /**
     * Dispatches one packet on its major code; majors and minors with no case here are ignored.
     */
    private void handlePacket(int major, int minor, char[] chrs)
    {
    	println("Major: " + (char)major + " minor: " + (char)minor);
		println("Data: " + (chrs == null ? "" : new String(chrs)));
    	switch (major)
    	{
    	case MAJ_PRINT:
    		{
        		// Each handler reads its first field from index 1, skipping the char at index 0.
        		String text = arrayToString(chrs, 1);
        		switch (minor)
        		{
        		case MIN_CONSOLE_VIEW:
        			{
	            		ConsoleDisplayManager.getDefault().println(text, 1);
        			}
            		break;

        		// MIN_NONE text goes only to the no-op trace output.
        		case MIN_NONE:
        			println(this.toString() + " " + text);
        			break;
        		}
    		}
    		break;
    		
    	case MAJ_RESOURCE:
    		handleResourceMajor(minor, chrs);
            break;
            
    	case MAJ_VIEW:
    		handleViewMajor(minor, chrs);
    		break;
    		
    	case MAJ_START: // Used for telling Eclipse to start a search.
    		// Only minor 'f' acts: the first field is the text passed to the search result view.
    		if (minor == 'f')
    		{
    			String findStr = arrayToString(chrs, 1);
    			startSearch(findStr);
    		}
    		break;
    		
    	case MAJ_DONE:
    		if (minor == 'f')
    		{
    			searchFinished();
    		}
    		break;
    		
    	// Restart and exit use no payload; exit stops the loop after this packet.
    	case MAJ_RESTART:
    		EventManager.restartPvxHost();
    		break;
    		
    	case MAJ_EXIT:
    		fTerminated = true;
            break;
    	}
    }

    /**
     * Reads the view id from the first field, then either shows and refreshes that view or puts
     * the second field on its status bar.
     */
    private void handleViewMajor(int minor, char[] chrs) 
    {
    	String viewId;
    	
    	if (chrs == null)
    		viewId = "";
    	else
    		viewId = arrayToString(chrs, 1);
    	
    	switch (minor)
    	{
    	case MIN_REFRESH:
    		showView(viewId);
    		refreshView(viewId);
    		break;
    		
    	case MIN_STATUSBAR:
    		{
    			// The second field follows the first's two length chars, its text and one
    			// separator char: for id "abc" the first field's length is at 1, text at 3 to 5,
    			// and the next field at 3 + 4 = 7.
    			int indx = viewId.length() + 3 + 1;
    			String msg = arrayToString(chrs, indx);
    			// Only the id is lower-cased for this compare; any other id must match a view id
    			// exactly.
    			if (viewId.toLowerCase().equals(bookmarkViewId))
    			{
    				viewId = "org.eclipse.ui.views.BookmarkView";
    			}
    			setViewStatusbarMsg(viewId, msg);
    			
    		}
    		break;
    		
    	default:
    	}
	}

	/**
	 * Off the UI thread it reruns itself on the display thread through syncExec, which blocks this
	 * worker until done; showView and refreshView work the same way.
	 */
	private void setViewStatusbarMsg(final String viewId, final String msg) 
	{
 		if (Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					setViewStatusbarMsg(viewId, msg);
				}
			});
			return;
		}

		IWorkbenchPage wpg = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] vrs = wpg.getViewReferences();
		int vrsLen = vrs.length;
		IViewPart view = null;
		IViewReference ivr;
		
		// The loop does not stop at a match, so the last reference with the id wins; getView(true)
		// restores the view part if it is not yet created.
		for (int x = 0; x < vrsLen; x++)
		{
			ivr = vrs[x];
			if (ivr.getId().equals(viewId))
			{
				view = ivr.getView(true);
			}
		}
		
		// With no open reference for the id, no message is shown.
		if (view != null)
		{
    		showView(viewId);
			PvxUtil.showMessageOnStatusBar(msg, view);
		}
	}

	/**
	 * Paths in resource packets are file-system locations, mapped to workspace files with
	 * getFileForLocation, findFilesForLocation or ResourceManager.getFile.
	 */
	private synchronized void handleResourceMajor(int minor, char[] chrs)
    {
		ArrayList<IResource> resToTouch;
		String path;
        
        switch (minor)
        {
        case MIN_MOVE:
        case MIN_COPY:
        	String copyFrom; 
            copyFrom = arrayToString(chrs, 1);
        	if (copyFrom == null || copyFrom.equals(""))
        		return;
            
            int indx = copyFrom.length();
            indx += 3 + 1; // Add space for the stored string length 3 bytes + 1 byte for the (char) 0 that is at the end of the string size.
            // The destination is the second field, so for copyFrom "C:/a.txt" (8 chars) it starts
            // at index 12.
            String copyTo = arrayToString(chrs, indx);
            // getFileForLocation gives null for a location outside the workspace, and the packet
            // is then ignored.
            IFile resource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(copyFrom));
            
            if (resource != null)
        	{
            	try
        		{
            		IPath destination = new Path(copyTo);
        			IResource destResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(destination);
        			// A destination outside the workspace, or none, does nothing too.
        			if (destResource == null)
        				return;
            		
        			if (minor == MIN_MOVE)
        			{
        				// For a move an existing destination is deleted and refreshed first, so
        				// the move does not meet a file already there.
        				if (destResource.exists())
        				{
        					destResource.delete(true, null);
        					destResource.refreshLocal(IResource.DEPTH_ONE, null);
        				}
        				
        				resource.move(destResource.getFullPath(), true, null);
        			}
            		else if (minor == MIN_COPY)
            		{
            			// A copy has no delete step, so nothing at the destination is removed
            			// first.
            			resource.copy(destResource.getFullPath(), true, null);
            		}
        		}
        		catch (CoreException e)
        		{
        			e.printStackTrace();
        		}
        	}
            break;
            
        case MIN_BUILD:
        	path = arrayToString(chrs, 1);
            
            // The first field is a '|'-separated list; only files that exist after a refresh reach
            // the build, and nothing is built when none remain or the build was canceled.
            resToTouch = parseResources(path);
            if (resToTouch != null && !resToTouch.isEmpty())
            {
                BuildResourceAction.doMultipleBuild(resToTouch);
            }
            break;
            
        case MIN_MARK_FIND:
        case MIN_MARK_BOOKMARK:
        case MIN_MARK:
        	{
        		String clearKey;
        		String markData;
        		
            	path = arrayToString(chrs, 1);
            	if (path == null || path.equals(""))
            	{
            		break;
            	}
            	// Fields are path, clear flag and mark data, each a separator, two length chars
            	// and text; an empty path ends the packet.
            	indx = path.length();
                indx += 3 + 1; // Add space for the stored string length 3 bytes + 1 for the (char) 0 that points to where the string to get next starts.
                
                // Only a clear flag that trims to "1" removes earlier markers, in
                // handleClearMarkers.
                clearKey = arrayToString(chrs, indx); // Get the value for the clearExisting flag.
                
                // The third field lies the flag's length plus its two length chars and one
                // separator further on: with path "ab" the flag is at 6, and a flag "1" puts the
                // mark data at 6 + 1 + 3 = 10.
                indx += clearKey.length();
                indx += 3; // Add space for the stored string lengths.
                
                markData = arrayToString(chrs, indx);
                
                // ResourceManager.getFile also maps a file in a linked folder.
                resource = ResourceManager.getFile(path);
                if (resource != null)
                {
                	// Find marks add a search match without clearing; bookmark and error marks may
                	// first clear markers of their own type on this file.
                	if (minor == MIN_MARK_FIND)
                	{
                		handleSearchMark(resource, markData);
                	}
                	else if (minor == MIN_MARK_BOOKMARK)
                	{
                		handleClearMarkers(IMarker.BOOKMARK, resource, clearKey);
                		handleBookmark(resource, markData);
                	}
                	else // Handle default operation. Marking error.
                	{
                		handleClearMarkers(IMarker.PROBLEM, resource, clearKey);
                		handleErrorMark(resource, markData);    
                	}
                }
        	}
        	break;
       
        case MIN_REFRESH:
        	path = arrayToString(chrs, 1);
        	// Each file, already refreshed at depth zero in parseResources, is refreshed again at
        	// infinite depth; a failure is printed and the rest still run.
        	resToTouch = parseResources(path);
            if (resToTouch != null)
            {
            	for (int x = 0, count = resToTouch.size(); x < count; x++)
            	{
            		try
            		{
            			resToTouch.get(x).refreshLocal(IResource.DEPTH_INFINITE, null);
            		}
            		catch (CoreException e)
            		{
            			e.printStackTrace();
            		}
            	}
            }
        	break;
            
        case MIN_PROPERTY_SET:
        	String propKey;
        	String propValue;
        	
        	// Fields are path, key and value, laid out as for marks; an empty path ends the
        	// packet.
        	path = arrayToString(chrs, 1);
        	if (path == null || path.equals(""))
        	{
        		break;
        	}
        	
        	indx = path.length() + 3 + 1;
        	propKey = arrayToString(chrs, indx);
        	
        	indx += propKey.length();
        	indx += 3; // point to the last place read to.
        	
        	propValue = arrayToString(chrs, indx);
        	
        	// ResourceManager.getFile also maps a file in a linked folder.
        	resource = ResourceManager.getFile(path);
        	
        	if ( resource != null )
        	{
        		try
				{
					// All properties share the qualifier "com.elderix.ooadide", with the key taken
					// from the packet. arrayToString never returns null, so a missing value is
					// stored as "" and the property is never removed.
					resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", propKey), propValue);
				}
				catch (CoreException e)
				{
					e.printStackTrace();
				}
        	}
        	break;
        }
    }

    /**
     * markData is "line|message"; a malformed entry makes a null problem and no bookmark.
     */
    private void handleBookmark(IFile resource, String markData)
    {
    	doBookmark(makeMarkerEntity(resource, markData));
	}

    /**
     * Store the specified error marker in Eclipse so the user can find the 
     * error and fix the source.
     */
    private void handleErrorMark(IFile resource, String markData)
	{
    	// scanPvxErrorLogString fills the vector with problems parsed from markData for this file,
    	// and markAllProblemFiles then marks them.
    	Vector<PvxProblem> msgs = new Vector<PvxProblem>();
    	
		PvxProblem.scanPvxErrorLogString(markData, resource, msgs);
        PvxProblem.markAllProblemFiles(msgs.elements());
	}

	/**
	 * Creates a search marker from "line|message" data, such as "12|found here", and adds it as a
	 * match to the search result view; data without a '|' is ignored.
	 */
	private void handleSearchMark(IFile file, String markData)
	{
		String [] details = markData.split("\\|");
		
		if ( details.length > 1 )
		{
			try
			{
				IMarker searchmarker = file.createMarker("org.eclipse.search.searchmarker");
				if (searchmarker.exists())
				{
					try {
						searchmarker.setAttribute(IMarker.MESSAGE, details[1]);
						searchmarker.setAttribute(IMarker.LOCATION, file.getName());
						// A line part that is not a number throws here and is logged by the inner
						// catch.
						searchmarker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(details[0].trim()));
						
						ISearchResultView view = UESearchResultView.getDefault();
						view.addMatch(details[1], file, file, searchmarker);		
					}
					catch (Exception e)
					{
						PvxUtil.log(e.getMessage(), e);
					}
				}
			}
			catch (CoreException e)
			{
				PvxUtil.log(e.getMessage(), e);
			}
		}
	}

 	private PvxProblem makeMarkerEntity(IFile resource, String markData)
	{
        PvxProblem prb = null;
        
        // Same "line|message" form; null is returned when the message part is missing or the
        // line is not a number, and doBookmark then does nothing.
        String [] details = markData.split("\\|");
		if ( details.length > 1 )
		{
	        String lineNo = details[0].trim();
			String desc   = details[1];
			int lineNumb;
			// A line that is not a number makes no bookmark either.
			try {
				lineNumb = Integer.parseInt(lineNo);
			} catch (NumberFormatException e) {
				return null;
			}
	        // Start and end line are both the parsed line; doBookmark reads the start line,
	        // description and resource back.
	        prb = new PvxProblem(false, resource.getLocation().toOSString(), "",  lineNumb, lineNumb,desc, resource);
		}
		return prb;
	}

	/**
	 * Deletes markers of the given type and its subtypes on this one file (depth zero) when
	 * clearKey trims to "1"; any other value, or null, leaves them.
	 */
	private void handleClearMarkers(String typeOfMarker, IFile resource,
			String clearKey)
	{
        if (clearKey != null && clearKey.trim().equals("1"))
        {
        	try
			{
				resource.deleteMarkers(typeOfMarker, true, IResource.DEPTH_ZERO);
			}
			catch (CoreException e)
			{
				PvxUtil.log(e.getMessage(), e);
			}
        }
	}

	private ArrayList<IResource> parseResources(String path)
    {
        // StringTokenizer skips empty tokens, so "a||b" yields two paths.
        char sep = '|'; // Separator character.
        StringTokenizer toke = new StringTokenizer(path, String.valueOf(sep));
        String nxtResPath;
        IFile nxtResource;
        ArrayList<IResource> resToTouch = new ArrayList<IResource>();
        
        // Checked before each path: if the builder is running and canceled, null is returned and
        // the caller does nothing.
        while (toke.hasMoreTokens())
        {
            if (ProvideXBuilder.isBuilderRunning() 
            		&& ProvideXBuilder.isCanceled())
            {
                return null;
            }
            nxtResPath  = toke.nextToken();
            // findFilesForLocation, unlike getFileForLocation, also maps a file in a linked folder.
            IFile[] found = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(nxtResPath));
            // Only the first workspace file mapped to the location is used.
            nxtResource = found.length > 0 ? found[0] : null;
            
            try
			{
            	if (nxtResource != null)
            	{
            		// Refreshing first syncs the workspace with the disk, so exists() below sees
            		// files created or deleted outside Eclipse.
            		nxtResource.refreshLocal(IResource.DEPTH_ZERO, null);
            	}
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
            
            if ( nxtResource != null && nxtResource.exists())
            {
                resToTouch.add(nxtResource);
            }
        }
        return resToTouch;
    }
    
    //------------------------------------------------------------------------------------------------------------------//
    // - Read Methods - RawRead, read, waitForSynChar.  
    // - Simple methods to do some very simple protocols that assume the data has 
    // come through a socket stream. The worker is marked as terminated when the
    // stream ends or a read fails.
    //------------------------------------------------------------------------------------------------------------------//
    
    public int read(BufferedReader eventReader)
	{
	     try
		{
		     // Marks four chars so a partial header can be undone by reset.
		     eventReader.mark(4);
		     int synCtr = 1;
		     int rchr   = this.rawRead(eventReader);
	
		     // The scan stops early when no more input is ready, so a short run of 22s is treated
		     // as data rather than waited for.
		     while ( rchr == 22 && synCtr < 4 && eventReader.ready())
	         {
		    	 synCtr++;
		         rchr = this.rawRead(eventReader);
	         }
		     
		     // A full header found where data was expected: its six remaining header chars are
		     // skipped and the first char after them is returned.
		     if ( synCtr == 4 && rchr == 2 )
		     {// Should never logically get here unless the read is waiting for more bytes to come from the socket.
		
		         if (JavXUtil.TRACE)
		    	 {
		    		 System.out.print("-Split Packet ");
		    	 }
		         
		         rawRead(eventReader); // This byte is the major opcode.
		         rawRead(eventReader);// Minor opcode.
		         rawRead(eventReader); // Length byte 1
		         rawRead(eventReader); // Length byte 2
		         rawRead(eventReader); // Reserved byte 1
		         rawRead(eventReader); // Reserved byte 2
		         rchr = rawRead(eventReader); // Real data.	    	 
		     }
		     else if (synCtr > 1)
		     {// Not a packet header, reset the stream to where this read started.
		         // Not a header: the chars are put back and only the first is returned, so data
		         // containing 22 is kept.
		         eventReader.reset();
		         rchr = rawRead(eventReader);
		     }
		     return rchr;
	     }
	     catch (IOException e)
	     {
	    	 fTerminated = true;
	     }
	     // -1 after an IOException, the same value rawRead gives at end of stream.
	     return -1;
	}

    /**
     * Reads one char; -1 at end of stream or on failure, both marking the worker terminated.
     */
    public int rawRead(BufferedReader eventReader)
	{
		try
		{
			int ri = eventReader.read();
			if (JavXUtil.TRACE)
			{
				byte b = (byte)ri;
				// Hex of the low byte; OR-ing in 0x100 keeps a leading zero, so 10 prints as 0a.
				String hex = Integer.toString(b & 0xFF | 0x100, 16).substring(1);
	
				System.out.print(hex);
				if (Character.isLetterOrDigit((char)ri))
					System.out.print("-(" + ((char)ri) +") ");
			}
	
			if   ( ri==-1 )
   				fTerminated = true;
			
			return ri;
		}
		catch (IOException e)
		{
		 fTerminated = true;
		}
		return -1;
	}
	
    /**
     * Returns true once input is ready, polling every 100 ms for up to 1000 rounds; wait needs the
     * monitor that synchronized gives, and an interrupt returns false.
     */
    public synchronized boolean waitForSynChar(BufferedReader eventReader) throws IOException
    {
        if ( eventReader.ready() )
                return true;
    	  
        try
		{
        	int x = 0; // wait no longer than 100 seconds.
            while (   x < 1000   )
            {
            	wait(100);
                
            	if (eventReader.ready())
            		return true;
            	x++;
            }
            
            return false;
		}
		catch (InterruptedException e){}
        return false;
    }
    
    /**
     * Fills chrs by repeated reads while the running count is non-negative and below len; returns
     * that count, or -1 on IOException.
     */
    public int read(BufferedReader eventReader, char[] chrs, final int startPos, final int len)
	{
    	try
		{
    		int numRed   = eventReader.read(chrs, startPos, len);
    		int red      = 0; 
            int leftToRead;
			
			while (   numRed > -1 
				   && numRed < len  )
			{
	            leftToRead = len - numRed;
	            red        = eventReader.read(chrs, numRed, leftToRead);
	            numRed += red;
			}
    		
			
			if ( JavXUtil.TRACE )
    		{
				for (int x = 0; x < len; x++)
				{
		    		byte b = (byte) chrs[x];
		    		String hex = Integer.toString(b & 0xFF | 0x100, 16).substring(1);
	
		    		System.out.print(hex);
		    		if (Character.isLetterOrDigit(chrs[x]) )
		    			System.out.print("-(" + chrs[x] +") ");
				}
				println("");
    		}
			return numRed;
		}
		catch (IOException e)
		{
	    	return -1;
		}
    }
    
    /**
     * Opens or activates the view with this id in the active page; with no active window or page
     * it does nothing, and a view that fails to open is printed as an error.
     */
    public void showView(final String viewId)
	{
		if (Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					showView(viewId);
				}
			});
			return;
		}
		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		if (activeWorkbenchWindow != null) 
		{
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			
			if (activePage != null)
			{
				try
				{
					activePage.showView(viewId);
				}
				catch (PartInitException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Refreshes the view only if it is already open in the active page and is a PvxView.
	 */
	public void refreshView(final String viewId)
	{
		if (Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					refreshView(viewId);
				}
			});
			return;
		}
		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) 
		{
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			
			if (activePage != null)
			{
				final IViewPart view = activePage.findView(viewId);
				if (view != null && view instanceof PvxView)
				{
					((PvxView) view).refresh();
				}
			}
		}
	}

	/**
	 * Joins two chars, high first, into 0 to 65535: 0x01, 0x2C gives 300. The pair 0xFF, 0xFF
	 * returns -1 instead.
	 */
	public static final int byteTo_UInt(byte b1, byte b2)
	{// Used to get an unsigned value out of a signed byte.
		
		if ( b1 == (byte)0xFF 
				&&
			 b2 == (byte)0xFF )
	
			return -1;
		
		int ib1 = b1 << 8;
		ib1 &= 0X0000FF00;
		int ib2 = (b2 & 0X000000FF);
		
		return ib1 | ib2;
	}
	
	/**
	 * Decodes one field at indx: two length chars, high first, then the text; chars 0x00, 0x05,
	 * "hello" give "hello". Null data, too few chars, a length of zero or less, or text running
	 * past the end give "".
	 */
	public static final String arrayToString(char[] data, int indx) 
	{
		if (data == null)
			return "";

		// A field whose two length chars would lie at or past the data end yields "".
		if (data.length < indx + 2)
			return "";

		byte b1 = (byte) data[indx++];
		byte b2 = (byte) data[indx++];

		boolean lrgPacketFlg = false;
		// A first char 0xFF with a second that is not 0xFF marks the long form, where the second
		// char and the next three make a four-char length.
		if (b1 == (byte) 0xFF && b2 != (byte) 0xFF)
		{
			lrgPacketFlg = true;
		}

		int length;
		// The long form is read only if enough chars follow; otherwise the two chars are read as a
		// short length.
		if (lrgPacketFlg && data.length > indx + 4)
		{
			length = fourBytesToInt(b2, (byte) data[indx++],
					(byte) data[indx++], (byte) data[indx++]);
		}
		else
		{
			length = byteTo_UInt(b1, b2);
		}
		int begin = indx;

		if (length <= 0 || begin + length > data.length)
			return "";

		return new String(data, begin, length);
	}
	
	/**
	 * Joins four bytes, first most significant: 0x00, 0x01, 0x00, 0x00 gives 65536; a first byte
	 * of 0x80 or more gives a negative int.
	 */
	public static final int fourBytesToInt(byte b1, byte b2, byte b3, byte b4)
	{// Used to get an unsigned value out of a signed byte.
		
		int retVal = 0;
		int ib1    = (b1 & 0X000000FF) << 24;
		ib1 &= 0XFF000000;
		
		int ib2 = (b2 & 0X000000FF) << 16;
		ib2 &= 0X00FF0000;
		
		int ib3 = (b3 & 0X000000FF) << 8;
		ib3 &= 0X0000FF00;
		
		int ib4    = (b4 & 0X000000FF);
		
		retVal |= ib1;
		retVal |= ib2;
		retVal |= ib3;
		retVal |= ib4;
		
		return retVal;
	}
	
	/**
	 * Tells the search result view that the host's search has ended.
	 */
	private void searchFinished()
	{
		UESearchResultView.getDefault().searchFinished();
	}

	/**
	 * Starts a search in the search result view with findStr, a goto action bound to that view, an
	 * empty page id, and null for the other components.
	 */
	private void startSearch(String findStr)
	{
		ILabelProvider labelProvider = null;
		IRunnableWithProgress operation = null;
		ISearchResultView view = UESearchResultView.getDefault();
		IAction gotoAction = new SearchGotoAction(view);
		ImageDescriptor imageDescriptor = null;
		String pageId = "";
		IContextMenuContributor contributor = null;
		IGroupByKeyComputer groupByKeyComputer = null;
		
		view.searchStarted(pageId, findStr, imageDescriptor, contributor, labelProvider, gotoAction, groupByKeyComputer, operation);
	}

	/**
	 * Creates a transient bookmark marker, one not saved with the workspace, at the problem's
	 * start line with its description and file name; a null problem does nothing and errors are
	 * logged.
	 */
	public void doBookmark(PvxProblem p)
	{
	    if ( p == null )
	    	return;
	    
	   IFile file  = (IFile)p.getResource();
	   String desc = p.getDescription();
	   int lineNo  = p.getStartLine();
	     
	   try
	     {
	        IMarker bookmarker = file.createMarker(IMarker.BOOKMARK);
	        	     
	        if (bookmarker.exists() )
	        {
	         try {
	     	   bookmarker.setAttribute(IMarker.MESSAGE, desc);
	     	   bookmarker.setAttribute(IMarker.LOCATION, file.getName());
	     	   bookmarker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
	     	   bookmarker.setAttribute(IMarker.TRANSIENT, true);
	     	   bookmarker.setAttribute(IMarker.LINE_NUMBER, lineNo );
	     	   bookmarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO );
	         }
	         catch (Exception e)
	         {
	        	PvxUtil.log(e.getMessage(), e);
	         }
	        }
	     }
	     catch (CoreException e)
	     {
	        PvxUtil.log(e.getMessage(), e);
	     }
	}
}
