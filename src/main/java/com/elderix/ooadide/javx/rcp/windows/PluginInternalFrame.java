/*
 * Internal frame that passes every constructor argument unchanged to JavXInternalFrame and adds a
 * PluginWindowDelegate slot through the PluginWindow interface. The delegate is set from outside
 * with setDelegate, read back with getPluginWindowDelegate, and dropped again by dispose.
 */
package com.elderix.ooadide.javx.rcp.windows;

import javxclientcontrol.PvxHost;

import javxswing.JavXInternalFrame;

public class PluginInternalFrame extends JavXInternalFrame implements PluginWindow {


	PluginWindowDelegate pWinDelegate;
	
	public PluginInternalFrame(int x, int y, int argWidth, int argHeight,
			String title, int[] curAttrb, int winNumb, boolean resizabl,
			boolean closable, boolean maximizable, boolean iconifiable,
			boolean withTitle, boolean statBar, boolean textWin,
			boolean border, PvxHost applet) {
		super(x, y, argWidth, argHeight, title, curAttrb, winNumb, resizabl, closable,
				maximizable, iconifiable, withTitle, statBar, textWin, border, applet);
		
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
	
	/**
	 * Clears internal references.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		// Cleared only after super.dispose has run, so the delegate is still reachable while the
		// superclass disposes.
		pWinDelegate = null;
	}
}
