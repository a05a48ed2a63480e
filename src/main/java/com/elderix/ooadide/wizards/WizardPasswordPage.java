package com.elderix.ooadide.wizards;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the pages that export and import the passwords, owner codes and flags of ProvideX
 * projects: the list of projects (all or the checked ones), the properties file and its browse
 * button. The work itself is done by the host: finish sends it the file and the projects.
 */
public abstract class WizardPasswordPage extends WizardPage implements Listener {

	/**
	 * Dialog settings key of the files chosen before, most recent first.
	 */
	private static final String STORE_DESTINATION_NAMES_ID = "WizardPasswordPage.STORE_DESTINATION_NAMES_ID"; //$NON-NLS-1$
	private static final int COMBO_HISTORY_LENGTH = 5;

	protected Combo destinationNameField;
	protected Table transfersTable;
	/**
	 * Describes the project selected in the table.
	 */
	protected Text text;
	private Button destinationBrowseButton;
	private Button overwriteExistingFilesCheckbox;
	private Button allButton;
	private Button chooseButton;

	protected WizardPasswordPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTransferArea(composite);
		restoreWidgetValues();
		setPreferenceTransfers();
		updatePageCompletion();
		// A new page shows no error before the user has typed anything.
		setErrorMessage(null);
		setControl(composite);
	}

	protected abstract void createTransferArea(Composite composite);

	protected abstract String getAllButtonText();

	protected abstract String getChooseButtonText();

	protected abstract String getDestinationLabel();

	protected abstract String getFileDialogTitle();

	/**
	 * SWT.SAVE or SWT.OPEN for the browse dialog.
	 */
	protected abstract int getFileDialogStyle();

	protected abstract String getInvalidDestinationMessage();

	/**
	 * The "all" and "choose" radio buttons over a check box table of the projects, and the
	 * description of the selected one. The table can be checked only while "choose" is selected.
	 */
	protected void createTransfersList(Composite composite) {
		allButton = new Button(composite, SWT.RADIO);
		allButton.setText(getAllButtonText());
		allButton.setSelection(true);
		chooseButton = new Button(composite, SWT.RADIO);
		chooseButton.setText(getChooseButtonText());

		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		transfersTable = new Table(group, SWT.CHECK | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		transfersTable.setLayoutData(gd);
		transfersTable.setEnabled(false);
		text = new Text(group, SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 40;
		text.setLayoutData(gd);

		allButton.addListener(SWT.Selection, this);
		chooseButton.addListener(SWT.Selection, this);
		transfersTable.addListener(SWT.Selection, this);
	}

	/**
	 * The label, the file combo and its browse button.
	 */
	protected void createDestinationGroup(Composite parent) {
		Composite destinationGroup = new Composite(parent, SWT.NONE);
		destinationGroup.setLayout(new GridLayout(3, false));
		destinationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label destinationLabel = new Label(destinationGroup, SWT.NONE);
		destinationLabel.setText(getDestinationLabel());
		destinationNameField = new Combo(destinationGroup, SWT.SINGLE | SWT.BORDER);
		destinationNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		destinationNameField.addListener(SWT.Modify, this);
		destinationNameField.addListener(SWT.Selection, this);
		destinationBrowseButton = new Button(destinationGroup, SWT.PUSH);
		destinationBrowseButton.setText("B&rowse...");
		destinationBrowseButton.addListener(SWT.Selection, this);
	}

	protected void createOptionsGroup(Composite parent) {
		Group optionsGroup = new Group(parent, SWT.NONE);
		optionsGroup.setText("Options");
		optionsGroup.setLayout(new GridLayout());
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		overwriteExistingFilesCheckbox = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
		overwriteExistingFilesCheckbox.setText("&Overwrite existing file without warning");
	}

	/**
	 * One transfer element for each open ProvideX project of the workspace.
	 */
	protected PasswordTransferElement[] getTransfers() {
		IProject[] projects = PvxUtil.findPvxProjects();
		PasswordTransferElement[] transfers = new PasswordTransferElement[projects.length];
		for (int x = 0; x < projects.length; x++) {
			transfers[x] = new PasswordTransferElement(projects[x]);
		}
		return transfers;
	}

	/**
	 * Fills the table from getTransfers.
	 */
	protected void setPreferenceTransfers() {
		transfersTable.removeAll();
		PasswordTransferElement[] transfers = getTransfers();
		for (int x = 0; x < transfers.length; x++) {
			TableItem item = new TableItem(transfersTable, SWT.NONE);
			item.setText(transfers[x].getName()[0]);
			item.setData(transfers[x]);
		}
		text.setText("");
	}

	/**
	 * Every project listed while "all" is selected, otherwise the checked ones.
	 */
	protected PasswordTransferElement[] getSelectedTransfers() {
		ArrayList<PasswordTransferElement> selected = new ArrayList<PasswordTransferElement>();
		TableItem[] items = transfersTable.getItems();
		for (int x = 0; x < items.length; x++) {
			if (allButton.getSelection() || items[x].getChecked()) {
				selected.add((PasswordTransferElement) items[x].getData());
			}
		}
		return selected.toArray(new PasswordTransferElement[selected.size()]);
	}

	protected String getDestinationValue() {
		return destinationNameField.getText().trim();
	}

	/**
	 * A file name was given, and it is not a directory.
	 */
	protected boolean validDestination() {
		File file = new File(getDestinationValue());
		return file.getPath().length() > 0 && !file.isDirectory();
	}

	public void handleEvent(Event e) {
		if (e.widget == destinationBrowseButton) {
			handleDestinationBrowseButtonPressed();
		} else if (e.widget == allButton || e.widget == chooseButton) {
			transfersTable.setEnabled(chooseButton.getSelection());
		} else if (e.widget == transfersTable && e.item != null) {
			text.setText(((PasswordTransferElement) e.item.getData()).getDescription());
		}
		updatePageCompletion();
	}

	private void handleDestinationBrowseButtonPressed() {
		FileDialog dialog = new FileDialog(getContainer().getShell(), getFileDialogStyle() | SWT.SHEET);
		dialog.setText(getFileDialogTitle());
		dialog.setFilterExtensions(new String[] { "*.properties", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		String currentSourceString = getDestinationValue();
		int lastSeparatorIndex = currentSourceString.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(currentSourceString.substring(0, lastSeparatorIndex));
		}
		String selectedFileName = dialog.open();
		if (selectedFileName != null) {
			destinationNameField.setText(selectedFileName);
		}
	}

	/**
	 * The page is complete with a valid file and at least one project. An error is shown only once
	 * a file name has been typed.
	 */
	private void updatePageCompletion() {
		String message = null;
		boolean complete = false;
		if (!validDestination()) {
			if (getDestinationValue().length() > 0) {
				message = getInvalidDestinationMessage();
			}
		} else if (getSelectedTransfers().length == 0) {
			message = "No ProvideX project selected";
		} else {
			complete = true;
		}
		setErrorMessage(message);
		setPageComplete(complete);
	}

	private void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		String[] directoryNames = settings == null ? null : settings.getArray(STORE_DESTINATION_NAMES_ID);
		if (directoryNames != null && directoryNames.length > 0) {
			destinationNameField.setItems(directoryNames);
			destinationNameField.setText(directoryNames[0]);
		}
	}

	/**
	 * Puts the file used first in the history, which keeps the last five.
	 */
	private void saveWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings == null) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		names.add(getDestinationValue());
		String[] old = settings.getArray(STORE_DESTINATION_NAMES_ID);
		for (int x = 0; old != null && x < old.length && names.size() < COMBO_HISTORY_LENGTH; x++) {
			if (!names.contains(old[x])) {
				names.add(old[x]);
			}
		}
		settings.put(STORE_DESTINATION_NAMES_ID, names.toArray(new String[names.size()]));
	}

	/**
	 * Sends the host the IMPORT_EXPORT_PROPERTIES event with mode ("IMPORT" or "EXPORT") as its
	 * detail, IMPORT_EXPORT_FILE the file and PROJECT_LIST the chosen project names each ended by
	 * ';', for example "demo;lib;". An export asks before replacing a file unless the overwrite box
	 * is checked. Returns false, keeping the wizard open, when the user declines or the host does
	 * not serve the event.
	 */
	public boolean finish(String mode) {
		String destination = getDestinationValue();
		if (overwriteExistingFilesCheckbox != null && !overwriteExistingFilesCheckbox.getSelection()
				&& new File(destination).exists()) {
			if (!MessageDialog.openQuestion(getShell(), "Overwrite file",
					destination + " already exists. Do you want to overwrite it?")) {
				return false;
			}
		}
		PasswordTransferElement[] transfers = getSelectedTransfers();
		StringBuffer projects = new StringBuffer();
		for (int x = 0; x < transfers.length; x++) {
			projects.append(transfers[x].getName()[0]).append(';');
		}
		Properties buildProps = new Properties();
		buildProps.put("IMPORT_EXPORT_FILE", destination);
		buildProps.put("PROJECT_LIST", projects.toString());
		saveWidgetValues();
		boolean handled = EventManager.handleEvent(true, EventManager.IMPORT_EXPORT_PROPERTIES, mode, buildProps);
		if (!handled) {
			setErrorMessage("The ProvideX Event Manager did not accept the " + mode + " request");
		}
		return handled;
	}
}
