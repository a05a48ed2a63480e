package com.elderix.ooadide.views;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Drives a PvxProgressMonitorDialog from a MonitorState. run returns at once, and a background
 * thread copies the state into the dialog's monitor until the state reports done.
 */
public class PvxRunnableWithProgress extends AbstractProgressController implements IRunnableWithProgress {

	MonitorState state;
	String taskName;
	int toComplete;
	PvxProgressMonitorDialog dialog;

	public PvxRunnableWithProgress(PvxProgressMonitorDialog dialog, MonitorState init_State, String taskName, int toComplete) {
		state = init_State;
		this.taskName = taskName;
		this.toComplete = toComplete;
		this.dialog = dialog;
		// The dialog and its progress monitor must already exist here, unlike in updateState,
		// which tolerates their absence.
		state.setTaskName(taskName);
		dialog.getProgressMonitor().setTaskName(taskName);
		
	}

	/**
	 * beginTask runs on the calling thread. The polling then moves to its own thread, so the
	 * caller of run is not held while the work goes on.
	 */
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (toComplete == -1) toComplete = IProgressMonitor.UNKNOWN;
		monitor.beginTask(taskName, toComplete);
		//start a new thread which will let this method complete.
		Thread progressThread = new Thread(){
			@Override
			public void run() {
				doRun(monitor);
			}

			
			
		};
		progressThread.start();
	}

	
	/**
	 * Synchronized because wait needs the monitor of this; without it wait throws
	 * IllegalMonitorStateException. Host actions stay hidden while polling and are shown again
	 * once the state is done.
	 */
	private synchronized void doRun(IProgressMonitor monitor){
		HostActionsView.setJavXVisible(false);
		state.setRunnable(this);
		
		while (!state.isDone()) {
			
			// A cancel from either the dialog or the state marks the state cancelled and done,
			// which ends the loop on the next check.
			if (monitor.isCanceled() || state.isCancelled()) {
				state.cancel();
				state.done();
				// Close the pvx dial monitor (although most likely the pvx dial is canceled)
				// calling its close method will assure that dialog is closed even if the cancell button in the progress monitor was used
			} else {
				updateState(-1);
				try {
					// Nothing in this class calls notify, so each pass waits the full 300 ms. An
					// interrupt is only printed and polling continues.
					this.wait(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		closePvxDial(monitor);
		HostActionsView.setJavXVisible(true);
	}
	
	/**
	 * monitor.done and dialog.close must run on the UI thread. From any other thread the method
	 * re-enters itself through syncExec, so the caller blocks until the dialog is closed.
	 */
	private void closePvxDial(final IProgressMonitor monitor){
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					closePvxDial(monitor);
				}
			});
			return;
		}
		monitor.done();
		dialog.close();
	}

	public void cancel(){
		state.cancel();
	}
	
	/**
	 * property -1 pushes everything, 0 the task name, 1 the detail, 2 visibility and 3 worked;
	 * other values do nothing. Exceptions are swallowed so a failed update never stops the polling
	 * loop.
	 */
	private void updateState(final int property){
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					updateState(property);
				}
			});
			return;
		}
		if (dialog == null || dialog.getProgressMonitor() == null) {
			return;	//this is a valid scenario. State will continue to be updated but there is no active dialog.
		}
		// -1 updates everything, otherwise only the given property
		try {
			if (property == -1) {
				dialog.getProgressMonitor().setTaskName(state.getTaskName());
				dialog.getProgressMonitor().subTask(state.getTaskDetail());
				do_setVisible();
				// Under IProgressMonitor, worked adds to the progress instead of setting it, and
				// this runs on every pass.
				dialog.getProgressMonitor().worked(state.getWorked());
			} else {
				switch (property) {
					case 0:
						dialog.getProgressMonitor().setTaskName(state.getTaskName());
						break;
					case 1:
						dialog.getProgressMonitor().subTask(state.getTaskDetail());
						break;
					case 2:
						do_setVisible();
						break;
					case 3:
						dialog.getProgressMonitor().worked(state.getWorked());
						break;
					default:
						break;
					}
			}
		} catch (Exception e) {
			// ignored
		}
	}
	
	
	/**
	 * The shell is touched only when its visibility differs from the state. Host actions are shown
	 * exactly when the dialog is hidden, and nothing happens without a shell.
	 */
	public void do_setVisible(){
		if (dialog.getShell() == null) return;
		final boolean shellVisible = dialog.getShell().isVisible();
		final boolean stateVisible = state.visible;
		if (shellVisible != stateVisible) {
			HostActionsView.setJavXVisible(stateVisible == false);
			dialog.getShell().setVisible(stateVisible);
		}
	}
	

}
