package com.elderix.ooadide.javx.rcp.windows;

/**
 * Implemented by PluginDialogFrame, PluginInternalFrame and PluginNoTitleBarDialogue. The delegate
 * may be null until set.
 */
public interface PluginWindow {

	
	/**
	 * Companion for getting a window delegate. Pre-init purposes.
	 * 
	 * @return
	 */
	public PluginWindowDelegate getPluginWindowDelegate();

	/**
	 * Companion for setting a window delegate. Pre-init purposes.
	 * 
	 * @param winDelegate
	 */
	public void setDelegate(PluginWindowDelegate winDelegate);
}
