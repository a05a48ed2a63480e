/*
 * Text plane view for use inside an Eclipse RCP view, turning close, hide, zoom, show and iconify
 * requests into frame state. It walks up the AWT parent chain to find the nearest Frame,
 * PluginInternalFrame or RcpSwtViewPanel, and caches only the panel. One handler acts on the AWT
 * Frame alone. The other runs on the SWT UI thread, shows or hides the workbench view or its
 * frame, and then lays out the SWT parent again. Both record the result in the inherited
 * makeVisible and frameState fields.
 */
package com.elderix.ooadide.javx.rcp.windows;

import com.elderix.ooadide.javx.rcp.RcpSwtViewPanel;
import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JFrame;

import javxbaseui.PvxCanvas;

import javxclientcontrol.PvxHost;

import javxswing.SwingDefaultTextPlaneView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

public class PluginTextPlaneView extends SwingDefaultTextPlaneView {

	
	/**
	 * Cached result of getTopSWTContainer; stays null until an RcpSwtViewPanel ancestor is found.
	 */
	RcpSwtViewPanel swtPanel;
	/**
	 * Constructor.
	 * 
	 * @param init_canvas 
	 * @param statBar
	 * @param appl
	 */
	public PluginTextPlaneView( PvxCanvas init_canvas, Component statBar, PvxHost appl )
	{
		super( init_canvas, statBar, appl );
		makeVisible = false;
	}
	
    /**
     * Finds top Frame up hierarchy and handles internal component windows.
     * 
     * @param state -1 close, 0 zoom, 1 show, 2 iconify
     */
    private void handleAwtFrameShow( short state )
    {
    	Frame awtFrame = getTopAwtFrame();
    	// Without a Frame ancestor the request is ignored and frameState is left unchanged.
    	if( awtFrame == null ) return;
    	
    	switch( state )
    	{
    		case -1:
    		{
    			if( awtFrame.isVisible() ) awtFrame.setVisible( false );
    			makeVisible = false;
    			frameState = -1;
    			break;
    		}
    		case 0:
    		{
    	 		frameState = 0;
    			break;
    		} 
    		case 1:
    		{
    			// pack runs only on a hidden frame, so a frame that is already visible keeps its
    			// current size.
    			if( !awtFrame.isVisible() )
    			{
        			awtFrame.pack();
        			awtFrame.setVisible( true );
    			}
    			frameState = 1;
    			break;
    		}
    		case 2:
    		{
	 			frameState = 2;
    			break;
    		}
    	}
    }
    
	/**
	 * Handle view show calls.
	 * @param state -2 hide view, -1 close, 0 zoom, 1 show, 2 iconify
	 * @param topContainer
	 */
	private void handleRcpViewShow( short state, final RcpSwtViewPanel topContainer )
	{
	  // SWT widgets may only be touched on the UI thread. From any other thread getCurrent is
	  // null, so the same call is rerun through syncExec, which blocks until it finishes, and the
	  // return keeps the body from running twice.
	  if( Display.getCurrent() == null ) {
		  Display.getDefault().syncExec( new Runnable() {
			public void run() {
				handleRcpViewShow(state, topContainer);
			}
		 } );
		 return;
		}
		final RcpEmbedJavXView jvxView = topContainer.getView();
		IWorkbenchPage page = jvxView.getSite().getPage();
		Frame frm = null;
		switch( state )
    	{
    		case -2:
    		{
    			boolean isVisible = jvxView.getSite().getPage().isPartVisible( jvxView );
    			if( isVisible ) page.hideView( jvxView );
    			makeVisible = false;
    			frameState = -1;
    			break;
    		}
    		case -1:
    		{
    			if( topContainer != null ) 
    			{
    				frm = getTopAwtFrame();
    				if( frm != null ) frm.setVisible( false );
    				else topContainer.setVisible( false );
    			}
    			makeVisible = false;
    			frameState = -1;
    			break;
    		}
    		case 0:
    		{
	 			frameState = 0;
    			break;
    		}
    		// No break here: state 2 records frameState 2 and then runs the show branch, which
    		// sets frameState to 1. An iconify request therefore ends with the view shown and
    		// frameState 1.
    		case 2: frameState = 2;
    		case 1:
    		{
    			if( topContainer != null )
    			{
    				frm = getTopAwtFrame();
    				// When a Frame ancestor exists it is shown; otherwise the panel itself is made
    				// visible. The view is then brought to the front of the page.
    				if( frm != null ) frm.setVisible( true );
    				else topContainer.setVisible( true );
    				page.bringToTop( jvxView );
    			}
    			else
    			{
    		          JFrame jFrame = new JFrame();
    		          PluginInternalFrame intrnalFrm = getTopPluginInternalFrame();
    		          Dimension size = intrnalFrm.getSize();
    		          size.width += intrnalFrm.getInsets().left + intrnalFrm.getInsets().right;
    		          size.height += intrnalFrm.getInsets().top + intrnalFrm.getInsets().bottom;
    		          size.height += frm.getInsets().top + frm.getInsets().bottom;
    		          jFrame.setSize(size);
    		          jFrame.getContentPane().add(intrnalFrm);
    		      	  jFrame.setVisible(true);
    			}
    			frameState = 1;
    			break;
    		}
    	}
		// After any state change the parent's children are marked changed, then both the view
		// composite and its parent are laid out and redrawn, so SWT picks up the new visibility.
		Composite prnt = jvxView.getParent();
		Control[] cntrls = prnt.getChildren();
		if( cntrls != null ) prnt.changed( cntrls );
		jvxView.getComposite().layout( true, true  );
		prnt.layout( true, true  );
		prnt.redraw();
	}
	
    /**
     * Returns first plugin internal frame up the hierarchy.
     * 
     * @return
     */
    private PluginInternalFrame getTopPluginInternalFrame()
    {
        // Walks up the parents until it reaches a PluginInternalFrame or the top of the chain, and
        // returns null if none is found.
        Object anchorpoint = getParent();
        while( ( anchorpoint != null )&&( !( anchorpoint instanceof PluginInternalFrame ) ))
                anchorpoint = ((Component)anchorpoint).getParent();

        PluginInternalFrame tpCntainer = null;
        if( anchorpoint instanceof PluginInternalFrame )
        	tpCntainer = ( PluginInternalFrame )anchorpoint;
        return tpCntainer;
    }
    
    /**
     * Returns first SWT window frame.
     * 
     * @return
     */
    private RcpSwtViewPanel getTopSWTContainer()
    {
    	// The hierarchy is walked only while nothing is cached. A failed search leaves swtPanel
    	// null, so the next call walks again.
    	if( swtPanel == null )
    	{
        Object anchorpoint = getParent();
        while( ( anchorpoint != null )&&( !( anchorpoint instanceof RcpSwtViewPanel ) ))
                anchorpoint = ((Component)anchorpoint).getParent();
        if( anchorpoint instanceof RcpSwtViewPanel )
        	swtPanel = ( RcpSwtViewPanel )anchorpoint;
    	}
        return swtPanel;
    }
    
    /**
     * Returns first AWT frame up the hierarchy.
     * 
     * @return
     */
    private Frame getTopAwtFrame()
    {
        // Stops at the first java.awt.Frame, which includes a JFrame, and returns null if there is
        // none.
        Object anchorpoint = getParent();
        while( ( anchorpoint != null )&&( !( anchorpoint instanceof Frame ) ))
                anchorpoint = ((Component)anchorpoint).getParent();

        Frame tpCntainer = null;
        if( anchorpoint instanceof Frame )
        	tpCntainer = ( Frame )anchorpoint;
        return tpCntainer;
    }
    
}
