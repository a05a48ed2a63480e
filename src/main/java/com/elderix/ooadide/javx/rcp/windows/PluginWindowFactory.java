/*
 * WindowFactory subclass whose methods create the plugin window classes instead of the base ones,
 * passing every argument through unchanged. makeDialog and makeNoTitleDialog both return a
 * PluginDialogFrame: the first uses the full option set, the second the short constructor, which
 * still takes a title. makeChildNoTitleDialog returns a PluginNoTitleBarDialogue bound to a parent
 * JFrame. makeInternalFrame overrides the base method, so every internal frame this factory builds
 * is a PluginInternalFrame with a delegate slot.
 */
package com.elderix.ooadide.javx.rcp.windows;

import javax.swing.JFrame;

import javxclientcontrol.PvxHost;

import javxswing.JavXInternalFrame;
import javxswing.SwingWindow;
import javxswing.WindowFactory;

public class PluginWindowFactory extends WindowFactory {

	/**
	 * Creates a plugin dialog frame.
	 */
	public SwingWindow makeDialog(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, 
    		int winNumb, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, 
    		boolean txtWin, boolean statBr, PvxHost appl, boolean canHaveMnu, boolean resizeable, boolean rszWScrl, boolean initmultiActive) {
		return  new PluginDialogFrame(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, closable,
				  maximizable,  iconifiable,  withTitle,  txtWin,  statBr, appl,  canHaveMnu,  resizeable,  rszWScrl,  initmultiActive );
	}

	/**
	 * Creates a plugin dialog frame without the full window options.
	 */
	public SwingWindow makeNoTitleDialog(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, 
    		int winNumb,PvxHost appl, boolean initmultiActive) 
	{
		// Despite the method name, the window keeps the given title. Options that are not passed
		// here are left to JavXDialogFrame's shorter constructor.
		return new PluginDialogFrame(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, appl, initmultiActive);
	}

	/**
	 * Creates a plugin dialogue without title bar.
	 */
	public SwingWindow makeChildNoTitleDialog(int argX, int argY, int argWidt, int argHeigh,  
			int[] curAttrb, int winNumb, boolean txtWin, PvxHost  appl, boolean multiActive, JFrame prnt) {
		return  new PluginNoTitleBarDialogue(argX, argY, argWidt, argHeigh,  curAttrb, winNumb, txtWin,  appl, multiActive, prnt);
	}

	/**
	 * Override of Parent.
	 */
	@Override
	public JavXInternalFrame makeInternalFrame(int x, int y, int argWidth, int argHeight,
			String title, int[] curAttrb, int winNumb, boolean resizabl,
			boolean closable, boolean maximizable, boolean iconifiable,
			boolean withTitle, boolean statBar, boolean textWin,
			boolean border, PvxHost applet) {
		return new PluginInternalFrame(x, y, argWidth, argHeight,
				 title, curAttrb, winNumb,  resizabl,
				 closable, maximizable, iconifiable,
				 withTitle, statBar, textWin,
				 border, applet);
	}

}
