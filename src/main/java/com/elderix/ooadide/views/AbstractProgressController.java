package com.elderix.ooadide.views;

/**
 * What a MonitorState drives: the controller that copies the state into a progress dialog.
 * PvxRunnableWithProgress is the one the host's progress dialog uses.
 */
public abstract class AbstractProgressController {

	/**
	 * Cancels the operation the controller shows.
	 */
	public abstract void cancel();

	/**
	 * Brings the dialog's visibility in line with the state's visible flag. UI thread only.
	 */
	public abstract void do_setVisible();
}
