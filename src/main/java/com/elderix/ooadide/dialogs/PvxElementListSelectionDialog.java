package com.elderix.ooadide.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * An element list dialog with a Configure button that closes it with CONFIG_BTN_ID, and an OK
 * button labelled "Run".
 */
public class PvxElementListSelectionDialog extends ElementListSelectionDialog {

	private Button configureBtn;

	// Possible unique user defined return codes 
	public static final int CONFIG_BTN_ID = 1000;

	/**
	 * @param parent
	 * @param renderer
	 */
	public PvxElementListSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
	}

	/**
	 * Adds a Configure button to the button bar and labels
	 * the OK button "Run".
	 */
	protected Control createButtonBar(Composite parent) {
		Control composite = super.createButtonBar(parent);
		// Added after the inherited buttons and never made the default. The cast relies on the
		// inherited bar being a Composite.
		createButton((Composite)composite, CONFIG_BTN_ID, "Configure", false);

		Button configButton = getButton(CONFIG_BTN_ID);
		if (configButton != null && !configButton.isDisposed()) {
			configButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					configurePressed();
				}
			});
		}
		// Only the label changes; pressing it still returns OK.
		Button okBtn = getOkButton();
		okBtn.setText("Run");
		
		return composite;
	}

	/**
	 * Stores the current selection and closes the dialog
	 * with the return code CONFIG_BTN_ID.
	 */
	protected void configurePressed() {
		// Compute the result first so getResult() holds the selection even when the dialog closes
		// through Configure.
		computeResult();
		setReturnCode(CONFIG_BTN_ID);
		close();
	}

	/**
	 * Configure follows the same validation as OK and is disabled while the status is an error.
	 */
	protected void updateButtonsEnableState(IStatus status) {
		super.updateButtonsEnableState(status);
		Button configButton = getButton(CONFIG_BTN_ID);
		if (configButton != null && !configButton.isDisposed()) {
			configButton.setEnabled(!status.matches(IStatus.ERROR));
		}
	}
}
