package com.elderix.ooadide.views;

import org.eclipse.swt.widgets.Display;

/**
 * The state of a progress dialog, written by whoever does the work (the host, DebugServer,
 * EventManager) on any thread, and read by the controller that polls it into the dialog. Every
 * method is synchronized, so a reader sees whole updates.
 */
public class MonitorState {
	private String taskName = "";
	private String taskDetail = "";
	/**
	 * Work reported since the controller last read it.
	 */
	private int worked = 0;
	private boolean done = false;
	private boolean cancelled = false;
	private AbstractProgressController runnable;

	/**
	 * Whether the dialog should be shown. The dialog opens shown, so this starts true.
	 */
	public volatile boolean visible = true;

	public synchronized void setTaskName(String name) {
		taskName = name;
	}

	public synchronized String getTaskName() {
		return taskName;
	}

	public synchronized void setTaskDetail(String detail) {
		taskDetail = detail;
	}

	public synchronized String getTaskDetail() {
		return taskDetail;
	}

	/**
	 * Adds work done, as IProgressMonitor.worked does: two calls of 500 before a read give 1000.
	 */
	public synchronized void setWorked(int work) {
		worked += work;
	}

	/**
	 * Returns the work added since the last read and starts counting again from 0, so each unit
	 * reaches the dialog's monitor once.
	 */
	public synchronized int getWorked() {
		int increment = worked;
		worked = 0;
		return increment;
	}

	public synchronized void done() {
		done = true;
	}

	public synchronized boolean isDone() {
		return done;
	}

	public synchronized void cancel() {
		cancelled = true;
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public synchronized void setRunnable(AbstractProgressController controller) {
		runnable = controller;
	}

	/**
	 * Shows or hides the dialog. Once a controller polls this state the change is applied at once
	 * on the UI thread; before that the controller picks it up when it starts.
	 */
	public void setDialogueVisible(boolean vis) {
		visible = vis;
		final AbstractProgressController controller;
		synchronized (this) {
			controller = runnable;
		}
		if (controller != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					controller.do_setVisible();
				}
			});
		}
	}
}
