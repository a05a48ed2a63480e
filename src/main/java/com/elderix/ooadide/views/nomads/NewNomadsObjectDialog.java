package com.elderix.ooadide.views.nomads;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for new Nomads objects.
 * 
 */
public class NewNomadsObjectDialog extends Dialog {
	private static final String OBJ_TYPE = "Type: ";
	private static final String OBJ_NAME = "Name: ";
	/**
	 * getObjectType keeps only the first character of the chosen item, so each entry must start
	 * with a distinct letter.
	 */
	String [] validTypes = new String [] {"Window (Panel)", "Query", "File Maintenance", "Popup"};		

	/**
	 * The dialog's title.
	 */
	private String title;

	/**
	 * The dialog's message prompt.
	 */
	private String message;

	/**
	 * The text entered by the user.
	 */
	private String value = "";

	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private IInputValidator validator;

	/**
	 * Ok button widget.
	 */
	private Button okButton;

	/**
	 * Input text widget.
	 */
	private Text text;

	/**
	 * Error message label widget.
	 */
	private Text errorMessageText;

	/**
	 * Error message string.
	 */
	private String errorMessage;

	/**
	 * Combo for selecting the object type.
	 */
	private Combo objType;

	/**
	 * Text of the selected combo item, refreshed on every selection event.
	 */
	private String typeValue;

	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialValue
	 *            the initial input value, or <code>null</code> if none
	 *            (equivalent to the empty string)
	 * @param validator
	 *            an input validator, or <code>null</code> to use one that
	 *            rejects names containing spaces
	 */
	public NewNomadsObjectDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		if (initialValue == null) {
			this.value = "";
		} else {
			this.value = initialValue;
		}
		
		// The default validator rejects only spaces; an empty name passes.
		if (validator == null) {
			validator = new IInputValidator() {
				public String isValid(String newText) {
					String retVal = null;
					if (newText.indexOf(' ') > -1) {
						retVal = "Invalid name; space not allowed in name";
					}
					return retVal;
				}
			};
		}
		
		this.validator = validator;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void buttonPressed(int buttonId) {
		// The text must be read before super.buttonPressed closes the dialog and disposes the
		// widget; any other button leaves getValue returning null.
		if (buttonId == IDialogConstants.OK_ID) {
			value = text.getText();
		} else {
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		//do this here because setting the text will set enablement on the ok
		// button
		text.setFocus();
		// The text widget already exists here because the dialog area is created before the button
		// bar.
		if (value != null) {
			text.setText(value);
			text.selectAll();
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout();
		// Two columns: the message and error line span both, while each label and its field take
		// one column each.
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		// create message
		Label label = new Label(composite, SWT.WRAP);
		label.setText(message == null ? "" : message);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		label.setFont(parent.getFont());

		errorMessageText = new Text(composite, SWT.READ_ONLY);
		// Its own GridData (a layout caches sizes in it), spanning both columns like the message.
		GridData errorData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		errorData.horizontalSpan = 2;
		errorMessageText.setLayoutData(errorData);
		errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Set the error message text
		setErrorMessage(errorMessage);
		
		// ** Name **
		data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		// Sized to the label text's character count.
		data.widthHint = convertWidthInCharsToPixels(OBJ_NAME.length());
		Label vlbl = new Label(composite, SWT.NONE);
		vlbl.setLayoutData(data);                                           
		vlbl.setText(OBJ_NAME);
		// create text
		GridData txtData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 1;		
		text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(txtData);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		
		// ** Type: **
		data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;		
		data.widthHint = convertWidthInCharsToPixels(OBJ_TYPE.length());
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setLayoutData(data);                                           
		lbl.setText(OBJ_TYPE);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		objType = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		objType.setLayoutData(data);		
		objType.setItems(validTypes);
		// Preselecting the first item means a type is always chosen, even if the user never
		// touches the combo.
		objType.select(0);
		objType.addSelectionListener(new SelectionListener() {				
				public void widgetDefaultSelected(SelectionEvent e) {
					typeValue = getSelectedType();
				}
				public void widgetSelected(SelectionEvent e) {
					typeValue = getSelectedType();
				}
			});	
		// Set directly because a programmatic select() does not fire a selection event.
		typeValue = getSelectedType();		

		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns <code>null</code>; the error message is shown in a text widget.
	 * 
	 * @return <code>null</code>
	 */
	protected Label getErrorMessageLabel() {
		return null;
	}

	/**
	 * Returns the ok button.
	 * 
	 * @return the ok button
	 */
	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * Returns the text area.
	 * 
	 * @return the text area
	 */
	protected Text getText() {
		return text;
	}

	/**
	 * Returns the validator.
	 * 
	 * @return the validator
	 */
	protected IInputValidator getValidator() {
		return validator;
	}

	/**
	 * Returns the string typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput() {
		// The local shadows the field; setErrorMessage below stores it.
		String errorMessage = null;
		if (validator != null) {
			// With no validator the message stays null, which enables OK.
			errorMessage = validator.isValid(text.getText());
		}
		// important not to treat "" (blank error) the same as null
		// (no error)
		setErrorMessage(errorMessage);
	}

	/**
	 * Sets or clears the error message.
	 * If not <code>null</code>, the OK button is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		// Before the dialog area exists only the field is stored; createDialogArea passes it on
		// once the widget is made.
		if ((errorMessageText != null) && !errorMessageText.isDisposed()) {
			errorMessageText.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
			// Forces an immediate repaint so the message tracks each keystroke.
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden
			// button creation.
			Control button = getButton(IDialogConstants.OK_ID);
			// Null while the dialog area is being built, since the button bar is created
			// afterwards.
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

	private String getSelectedType() {
		int indx = objType.getSelectionIndex();
		if (indx > -1) {
			return objType.getItem(indx);
		} 
		// With no selection, falls back to the first item; the read-only combo always holds the
		// validTypes entries.
		return objType.getItem(0);
	}

	public String getObjectType() {
		// One-letter type code, e.g. "Window (Panel)" gives "W" and "Query" gives "Q"; only valid
		// once createDialogArea has set typeValue.
		return typeValue.charAt(0)+"";
	}
}
