/*
 * Dialogue without a title bar, built by passing every argument, including the parent JFrame,
 * straight to SwingNoTitleBarDialogue. It holds a PluginWindowDelegate that is set and read
 * through the PluginWindow methods. It has no dispose override, so the delegate reference is not
 * cleared there.
 */
package com.elderix.ooadide.javx.rcp.windows;

import javax.swing.JFrame;

import javxclientcontrol.PvxHost;

import javxswing.SwingNoTitleBarDialogue;
import javxswing.SwingWindow;

public class PluginNoTitleBarDialogue  extends  SwingNoTitleBarDialogue  implements SwingWindow, PluginWindow {

	PluginWindowDelegate pWinDelegate;
	
	public PluginNoTitleBarDialogue ( int argX, int argY, int argWidt, int argHeigh,  
			int[] curAttrb, int winNumb, boolean txtWin, PvxHost  appl,boolean multiActive, JFrame prnt)
	{
		super(argX, argY, argWidt, argHeigh,curAttrb, winNumb, txtWin,appl, multiActive, prnt);
	}
	
	/**
	 * Delegate parameters receiver. Pre-init purposes.
	 * 
	 * @return
	 */
	public PluginWindowDelegate getPluginWindowDelegate() {
		return pWinDelegate;
	}

	/**
	 * Delegate parameters setter. Pre-init purposes.
	 * 
	 * @param winDelegate
	 */
	public void setDelegate(PluginWindowDelegate winDelegate) {
		this.pWinDelegate = winDelegate;
	}
}
