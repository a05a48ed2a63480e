package com.elderix.ooadide.javx.rcp.windows;

import javxclientcontrol.PvxHost;

import javxswing.JavXDialogFrame;
import javxswing.JavXInternalFrame;
import javxswing.SwingWindow;
import javxswing.WindowFactory;

/**
 * Dialog frame that can carry a PluginWindowDelegate. It is created by PluginWindowFactory's
 * makeDialog and makeNoTitleDialog.
 */
public class PluginDialogFrame  extends  JavXDialogFrame   implements SwingWindow, PluginWindow {

	/**
	 * Null until setDelegate is called, and null again after dispose.
	 */
	private  PluginWindowDelegate pWinDelegate;
	
		/**
		 * Passes every argument unchanged to the superclass and returns its frame as is.
		 */
		@Override
	public  JavXInternalFrame addChildWindow(
			WindowFactory windowFactory, 
			int argX, int argY, int argWidth, int argHeight, String title, int[] curAttrb, int winNumb, 
			boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle,
			int barHeight, boolean statBar, boolean textWin, boolean border, PvxHost applet)
	{
			
		return super.addChildWindow(windowFactory, argX, argY, argWidth, argHeight, title, curAttrb, winNumb, resizable, 
					closable, maximizable, iconifiable, withTitle, barHeight, statBar, 
					textWin, border, applet );
	}
    
    /**
     * Constructor.
     * 
     * @param argX Initial x position
     * @param argY Initial y position
     * @param argWidt Initial width
     * @param argHeigh Initial height
     * @param title Title of Frame
     * @param curAttrb Attributes array describing manageable menu items
     * @param winNumb Unique AWT window number
     * @param appl Host application
     * @param initmultiActive Flag to show activated multi-select menu options
     * 
     */
    public PluginDialogFrame( int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, 
    		int winNumb, PvxHost appl,boolean initmultiActive )
    {
        // Short form used by PluginWindowFactory.makeNoTitleDialog; every other window option is
        // left to the superclass.
        super(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, appl, initmultiActive);
    }
    
    /**
     * Constructor taking the full set of window options.
     * 
     */
    public PluginDialogFrame( int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, 
    		int winNumb, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, 
    		boolean txtWin, boolean statBr, PvxHost appl, boolean canHaveMnu, boolean resizeable, boolean rszWScrl, boolean initmultiActive )
    {
    	// Full form used by PluginWindowFactory.makeDialog; all options are passed through in the
    	// same order.
    	super(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb,closable, maximizable, iconifiable,
    			withTitle,  txtWin, statBr, appl, canHaveMnu,  resizeable,  rszWScrl,  initmultiActive);
    	
    }
    
 	public PluginWindowDelegate getPluginWindowDelegate() {
		return pWinDelegate;
	}

	public void setDelegate(PluginWindowDelegate winDelegate) {
		this.pWinDelegate = winDelegate;
		
	}

	/**
	 * Calls superclass and clears references.
	 */
	@Override
	public void dispose()
	{
		// The delegate is cleared only after super.dispose() returns, so it stays set throughout
		// the superclass teardown.
		super.dispose();
		pWinDelegate = null;
	}
}
