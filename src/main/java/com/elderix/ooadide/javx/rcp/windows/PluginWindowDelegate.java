/*
 * Plain holder for the settings a plugin window needs before it is initialised: title, x and y
 * position, parent container, an options array and an internal-dialogs flag. The constructor fills
 * every field, mostly through the public setters. co_Y has no accessor and can only be reached
 * inside the package.
 */
package com.elderix.ooadide.javx.rcp.windows;

import java.awt.Container;

public class PluginWindowDelegate {
	
	 
    /**
     * Internal frame title.
     */
    private String title;


    /**
     * Coordinate Y of internal frame.
     */
    int co_Y;
    
    /**
     * Coordinate X of internal frame.
     */
    private int co_X;
    

    /**
     * Parent application reference.
     */
    private Container appParent;


	/**
	 * Stored by reference without copying, so later changes the caller makes to the array show
	 * through getWinOpts.
	 */
	private int[] winOpts;
	
	private boolean internalDialogs;

	
	public PluginWindowDelegate(boolean isInternal, int argX, int argY, String title, Container init_appParent, int[] init_winOpts) {

		this.setInternalDialogs(isInternal);
		this.setCo_X(argX);
		this.co_Y = argY;
		this.title=title;
		this.setAppParent(init_appParent);
		this.setWinOpts(init_winOpts);
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getTitle() {
		return title;
	}


	public void setCo_X(int co_X) {
		this.co_X = co_X;
	}


	public int getCo_X() {
		return co_X;
	}


	public void setAppParent(Container appParent) {
		this.appParent = appParent;
	}


	public Container getAppParent() {
		return appParent;
	}


	public void setWinOpts(int[] winOpts) {
		this.winOpts = winOpts;
	}


	public int[] getWinOpts() {
		return winOpts;
	}


	public void setInternalDialogs(boolean internalDialogs) {
		this.internalDialogs = internalDialogs;
	}


	public boolean isInternalDialogs() {
		return internalDialogs;
	}

}
