/*
 * Shows the ProvideX builder defaults as SWT widgets: inherited password, owner code and flags
 * text fields, plus check boxes for extension checking, extension-less files, data files and
 * resources. createContents reads each value from the plug-in's preference store into its widget.
 * performOk copies the widgets back under the same keys, and performDefaults resets the widgets
 * and several stored keys. The extension-check box drives the enabled state of the extension-less
 * box through bldFleNoExtEnableSync, which must be rerun whenever the first box changes without a
 * click.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.properties.ProvideXPropertyPage;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class PasswordPreferences
	extends ProvideXPropertyPage
	implements IWorkbenchPreferencePage{

	/**
	 * Each check box is null until the add...Section method that creates it has run.
	 */
	private Button isCheckFileExtensionsCheckBox;
	private Button buildDataFiles;
	private Button buildResources;
	private Button buildFilesWithoutExt;
	private Button isGenFileInfo;
	private Button isGenIOList;
	private Button isGenLibList;

	public PasswordPreferences() {
		
		// Binds the page to the plug-in's shared store, the same store that createContents,
		// performOk and performDefaults fetch directly.
		setPreferenceStore(ProvideXOOADPlugin
				.getPvxPluginInstance()
				.getPreferenceStore());
		setDescription("ProvideX builder defaults");
	}

	public void init(IWorkbench workbench) {
	}

	
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		
		IPreferenceStore store = 
			ProvideXOOADPlugin
			.getPvxPluginInstance()
			.getPreferenceStore();
		
		
		addSeparator(composite);
		
		////////////////////////// load preference variables for display/////////////////////////////
		addPasswordSection(composite);
		String curPassword = store
			.getString("passwordPreference");
		String curOwner = store
			.getString("ownerCodePreference");
		String curFlags = store
			.getString("ownerFlagsPreference");
		// The extension-check flag is read as text and parsed: only "true" in any letter case
		// selects the box, and a missing key or any other text gives false.
		String curIsCheckingFileExte = store
		.getString("isFileExtesionCheck");
		boolean isCheckExt						= Boolean.parseBoolean(curIsCheckingFileExte);
		boolean isBuildFilesNoExt				= store.getBoolean("P_BUILD_FILES_NO_EXT");
		boolean isBuildDataFiles				= store.getBoolean("P_BUILD_DATAFILES");
		boolean isBuildResources				= store.getBoolean("P_BUILD_RESOURCES");

		///////////////////////display public build password /////////////////////////////////
		passwordText.setText(curPassword);

		///////////////////display default build options///////////////////////
		addSeparator(composite);
		addOwnerCodeSection(composite);
		ownerText.setText(curOwner);
		flagsText.setText(curFlags);
		addSeparator(composite);
		// The extension-check box must be built before the extension-less box, because its
		// listener and bldFleNoExtEnableSync read it without a null check, while the other box is
		// null-checked.
		addCheckFileExtensionSection(composite);
		isCheckFileExtensionsCheckBox.setSelection(isCheckExt);
		addBuildFilesThatHaveNoExtSection(composite);
		buildFilesWithoutExt.setSelection(isBuildFilesNoExt);
		// Runs after the stored selection is applied, because setSelection fires no selection
		// event. With the stored check flag false, the extension-less box starts disabled even if
		// its own stored value is true.
		bldFleNoExtEnableSync();

		addBuildDataFilesSection(composite);
		buildDataFiles.setSelection(isBuildDataFiles);
		addBuildResourceSection(composite);
		buildResources.setSelection(isBuildResources);
		return composite;
	}


	/**
	 * Enables the extension-less box only while extension checking is selected. Unchecking the
	 * first box greys out the second but keeps its selection, which performOk still saves.
	 */
	private void bldFleNoExtEnableSync(){
		boolean isChkingExts = isCheckFileExtensionsCheckBox.getSelection();
		if(buildFilesWithoutExt!= null){
			buildFilesWithoutExt.setEnabled(isChkingExts);
		}
	}
	/**
	 * Puts the library-information check box in its own default composite spanning two rows; the
	 * next two methods follow the same pattern.
	 */
	private void addisGenLibListSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		isGenLibList = new Button(composite, SWT.CHECK);
		isGenLibList.setText("Display NOMADS library information (NOMADS view)");
		GridData gd = new GridData();
		gd.verticalSpan = 2;
		isGenLibList.setLayoutData(gd);
		
	}

	private void addisGenFileInfoSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		isGenFileInfo = new Button(composite, SWT.CHECK);
		isGenFileInfo.setText("Display keyed file information(Outline view)");
		GridData gd = new GridData();
		gd.verticalSpan = 2;
		isGenFileInfo.setLayoutData(gd);
		
	}

	private void addisGenIOListSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		isGenIOList = new Button(composite, SWT.CHECK);
		isGenIOList.setText("Display IO Information (Embedded Data Dictionary view)");
		GridData gd = new GridData();
		gd.verticalSpan = 2;
		isGenIOList.setLayoutData(gd);
		
	}

	// adds a check box to compile only files associated with the ProvideX editor;
	// toggling it enables or disables the "no extension" option.
	private void addCheckFileExtensionSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		isCheckFileExtensionsCheckBox = new Button(composite, SWT.CHECK);
		isCheckFileExtensionsCheckBox.setText("Only &compile files associated with ProvideX Editor");
		GridData gd = new GridData();
		isCheckFileExtensionsCheckBox.setLayoutData(gd);
		// Both selection callbacks resync, so either kind of selection event keeps the dependent
		// box in step.
		isCheckFileExtensionsCheckBox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				bldFleNoExtEnableSync();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				bldFleNoExtEnableSync();
			}
		});
		
		
	}
	
	private void addBuildDataFilesSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		buildDataFiles = new Button(composite, SWT.CHECK);
		buildDataFiles.setText("Build ProvideX Data Files");
		GridData gd = new GridData();
		buildDataFiles.setLayoutData(gd);
	
	}
	private void addBuildResourceSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		buildResources = new Button(composite, SWT.CHECK);
		buildResources.setText("Build Resources (BMPS, DLLs, etc)");
		GridData gd = new GridData();
		buildResources.setLayoutData(gd);
	
	}
	
	private void addBuildFilesThatHaveNoExtSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		buildFilesWithoutExt = new Button(composite, SWT.CHECK);
		buildFilesWithoutExt.setText("Compile Files that have no File extension");
		GridData gd = new GridData();
		// Indented 50 pixels beneath the extension-check box it depends on.
		gd.horizontalIndent = 50;
		buildFilesWithoutExt.setLayoutData(gd);
	
	}
	
	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		IPreferenceStore store = 
			ProvideXOOADPlugin
			.getPvxPluginInstance()
			.getPreferenceStore();
		String ownerval 	= ownerText.getText();
		String flagval		= flagsText.getText();
		String passwordval 	= passwordText.getText();
		boolean checkExt 	= isCheckFileExtensionsCheckBox.getSelection();
		String outputName	= null;
		
		// The output name key is written only when the inherited output field exists; otherwise
		// its stored value stays as it was.
		if(outputFileNameText != null){
			outputName = outputFileNameText.getText();
			store.setValue("P_OUTPUT_FILE_NAME", outputName);
		}
		
		store.setValue("passwordPreference", passwordval);
		ProvideXBuilder.addToKnownPassword(passwordval);

		store.setValue("ownerCodePreference", ownerval);
		store.setValue("ownerFlagsPreference", flagval);
		// The boolean overload stores the flag in a form that createContents reads back through
		// getString and parseBoolean.
		store.setValue("isFileExtesionCheck", checkExt);
		store.setValue("P_BUILD_DATAFILES",
				buildDataFiles.getSelection());
		store.setValue("P_BUILD_RESOURCES",
				buildResources.getSelection());
		store.setValue("P_BUILD_FILES_NO_EXT",
				buildFilesWithoutExt.getSelection());

		// Always accepts; no field is validated before saving.
		return true;
	}

	
	protected void performDefaults() {
		IPreferenceStore store = 
			ProvideXOOADPlugin
			.getPvxPluginInstance()
			.getPreferenceStore();
		
		ownerText.setText(getDefaultOwner());
		flagsText.setText(getDefaultOwnerFlags());
		passwordText.setText(getDefaultPassword());
		boolean isCheckingFileExt = getDefaultIsCheckingFileExtension();
		isCheckFileExtensionsCheckBox.setSelection(isCheckingFileExt);
		// setSelection fires no selection event, so the "no extension" box is resynced here.
		bldFleNoExtEnableSync();
		
		////////////////// set default build options
		boolean defBldRsrc			= store.getDefaultBoolean("P_BUILD_RESOURCES");
		boolean defBldData 			= store.getDefaultBoolean("P_BUILD_DATAFILES");
		boolean defBldFleNoExt 		= store.getDefaultBoolean("P_BUILD_FILES_NO_EXT");
		
		
		
		buildDataFiles.setSelection(defBldData);
		store.setDefault("P_BUILD_DATAFILES", defBldData);
		
		buildResources.setSelection(defBldRsrc);
		store.setDefault("P_BUILD_RESOURCES", defBldRsrc);
		
		// No resync follows, because the enabled state of the extension-less box depends only on
		// the extension-check box, which was handled above.
		buildFilesWithoutExt.setSelection(defBldFleNoExt);
		store.setDefault("P_BUILD_FILES_NO_EXT", defBldFleNoExt);

		// This page shows no output name field; the stored output file name is reset below.
		if(outputFileNameText != null){
			outputFileNameText.setText(getDefaultOutputName());		
		}
		
		// Unlike the build options, these keys are written to the store at once rather than on
		// performOk.
		store.setValue("passwordPreference", getDefaultPassword());
		store.setValue("ownerCodePreference", 			getDefaultOwner());
		store.setValue("ownerFlagsPreference", 			getDefaultOwnerFlags());
		store.setValue("isFileExtesionCheck", 	isCheckingFileExt);
		store.setValue("P_OUTPUT_FILE_NAME", 	getDefaultOutputName());
	}


	protected boolean getDefaultIsCheckingFileExtension(){
		String rVal;
		// With no element attached, the plug-in store's default string is used; otherwise the
		// element, cast to IResource, is passed to the inherited getDefaultValue.
		if(getElement()  == null){
			IPreferenceStore store = 
				ProvideXOOADPlugin
				.getPvxPluginInstance()
				.getPreferenceStore();
			rVal = store.getDefaultString("isFileExtesionCheck");
		}
		else {
			rVal = getDefaultValue("isFileExtesionCheck", (IResource)getElement());
		}
		// Yields true only for "true" ignoring case; null or any other string gives false.
		return Boolean.parseBoolean(rVal);
	}
	
	
}
