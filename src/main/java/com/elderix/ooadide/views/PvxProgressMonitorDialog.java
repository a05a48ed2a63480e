package com.elderix.ooadide.views;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog that also forwards a cancel press to the operation it is running.
 */
public class PvxProgressMonitorDialog extends ProgressMonitorDialog {
	PvxRunnableWithProgress op;
	public PvxProgressMonitorDialog(Shell shel) {
		super(shel);
	}

	 protected void cancelPressed() {
		 super.cancelPressed();
		 // op is null until open has been called, so a cancel before that only closes the dialog.
		 if (op != null) {
			 op.cancel();
		 }
	 }

	 /**
	  * Opens the progress monitor dialog.
	  * 
	  * @return the return code
	  * 
	  * @see Dialog#open()
	  */
	 public int open(int toComplete,MonitorState mState,String taskName) {
		 // The dialog is opened first, then the operation runs on the calling thread with the
		 // dialog's monitor; errors are printed and the open return code is still returned.
		 int retVal=super.open();
			op =  new PvxRunnableWithProgress(this, mState, taskName,toComplete);
			try {
				op.run(this.getProgressMonitor());
			 } catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 return retVal;
	 }

}
