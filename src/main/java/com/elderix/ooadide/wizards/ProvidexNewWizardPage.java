/*
 * Builds the first page of a new-project wizard for ProvideX projects, collecting a project name,
 * a contents directory, source and output directories, and defaults for compiler, password, owner
 * and flags. The defaults are read from the plugin preference store. createControl builds three
 * groups in a fixed order, and the location group must exist before the source and output groups
 * because they read its text. Three flags (useDefaults, useInputDefaults, useOutputDefaults)
 * decide which path fields the user may edit and which ones setLocationForSelection rewrites from
 * the workspace location and project name. Modify listeners and checkbox handlers re-run
 * validatePage, which sets the page message and whether the page is complete. The wizard then
 * reads the results through the public getters.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class ProvidexNewWizardPage extends WizardPage  implements ProvideXNewWizardPageI {

	/**
	 * Checkbox states, all true at start. When a flag is true, its path field, label and browse
	 * button are disabled, and the matching path is derived rather than typed.
	 */
	private boolean useInputDefaults = true;
	private boolean useOutputDefaults = true;
	private boolean useDefaults = true;
	/**
	 * Set only by setInitialProjectName, which must be called before createControl to have any
	 * effect on the built fields; both stay null otherwise.
	 */
	private String initialProjectFieldValue;
	private String initialLocationFieldValue;
	/**
	 * Folder names appended to the contents directory when the matching default flag is on. For
	 * example, a contents directory of ws/demo gives ws/demo/compiled and ws/demo/src.
	 */
	private String initialOutputLocationFieldValue = "compiled";
	private String initialInputLocationFieldValue = "src";
	/**
	 * The last custom text of each path field. It is saved when a default box is checked and
	 * restored when it is unchecked, so switching back does not lose what the user typed. Each
	 * starts as an empty string.
	 */
	String customLocationFieldValue;
	String customOutputLocationFieldValue;
	String customInputLocationFieldValue;
	Text projectNameField;
	Text locationPathField;
	Text outputLocationPathField;
	Text inputLocationPathField;
	Label locationLabel;
	Label outputLocationLabel;
	Label inputLocationLabel;
	Button  browseButton;
	Button  outputBrowseButton;
	Button  inputBrowseButton;
	Button compilerBrowseButton;
	
	/**
	 * Fires on every edit of the project name. Derived paths are recomputed only when the whole
	 * page validates, so an empty or bad name leaves the location fields unchanged.
	 */
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			boolean valid = validatePage();
			ProvidexNewWizardPage.this.setPageComplete(valid);
			if (valid) {
				setLocationForSelection();
			}
		}
	};
	
	/**
	 * Shared by the location, source and output fields. It only revalidates and never rewrites
	 * other fields, so editing one path cannot loop back into another.
	 */
	private Listener locationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setPageComplete(validatePage());
		}
	};
	
	private Text projectPasswordField;
	private Text projectCompilerField;
	private Text projectOwnerField;
	private  Text projectOwnerFlagsField;
	/**
	 * Width hint in pixels for every text field, which keeps the columns from collapsing before
	 * the user has entered text.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	/**
	 * Shown in a warning dialog each time the matching default box is unchecked, before the saved
	 * custom path is restored.
	 */
	private static final  String customOutputWarning = "Existing files in the output directory will be lost";
	private static final  String customInputWarning = "All program files in the source directory will be converted to ASCII text format. It is recommended that you back up your original source directory, as a critical error during conversion will result in the loss of the original program.";
	
	public static final String PROJECT_DEF_PVX_EXE = "Compiler:";
	public static final String PROJECT_PASSWORD = "Password:";
 	public static final String PROJECT_OWNER = "Owner:"; 
 	public static final String PROJECT_OWNER_FLAGS = "Flags:"; 
	
	/**
	 * The selection argument is not used. The page starts incomplete, and createControl later sets
	 * completion from validatePage.
	 */
	public ProvidexNewWizardPage(ISelection selection) {
		super("ProvideXNewPage"); //$NON-NLS-1$
		setTitle("New ProvideX Project");
		setPageComplete(false);
		setDescription("This wizard creates a new ProvideX project with source and compile directories");
		customLocationFieldValue = "";
		customOutputLocationFieldValue = "";
		customInputLocationFieldValue = "";
		EventManager.confirmJavXIsRunning();
	}

	/**
	 * Called by the wizard framework to build the page's widgets; none of the widget fields exist
	 * until this runs.
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());

		initializeDialogUnits(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.ui.ide.new_project_wizard_page_context");

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The order matters: the location group creates locationPathField, whose text the source
		// and output groups read while they are being built.
		createProjectNameGroup(composite);
		createProjectLocationGroup(composite);
		createProjectPasswordGroup(composite);
		
		// Validation runs once against the initial values so that completion is correct. The
		// message and error are then cleared, so a new page does not open with an empty-name
		// prompt.
		setPageComplete(validatePage());
		setErrorMessage(null); // should not initially have error message
		setMessage(null); // for the same reason
		setControl(composite);
	}

	/**
	 * Fills a three-column grid: label, field and browse button for the compiler, then label plus
	 * a two-column field for each of password, owner and flags. Each initial value comes from the
	 * preference store under a fixed key.
	 */
	private final void createProjectPasswordGroup(Composite parent) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore ();
		String curPassword = store.getString ("passwordPreference");
		String curOwner = store.getString ("ownerCodePreference");
		String curFlags = store.getString ("ownerFlagsPreference");
		String curCompiler = store.getString ("pathPreference");
		
		Group projectGroup = new Group(parent, SWT.NULL);
		Font font = parent.getFont();
		projectGroup.setFont(font);
		projectGroup.setText("Project defaults");
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// One GridData instance is reused for all four labels, so changing it changes the layout
		// of each of them.
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 1;
		Label compilerLabel = new Label(projectGroup, SWT.NONE);
		compilerLabel.setText(PROJECT_DEF_PVX_EXE);
		compilerLabel.setFont(parent.getFont());
		compilerLabel.setAlignment(SWT.RIGHT);
		compilerLabel.setLayoutData(labelData);
		
		GridData fieldData = new GridData(GridData.FILL_HORIZONTAL);
		fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fieldData.horizontalSpan = 1;
		projectCompilerField = new Text(projectGroup, SWT.BORDER);
		projectCompilerField.setLayoutData(fieldData);
		projectCompilerField.setFont(parent.getFont());
		projectCompilerField.setText(curCompiler);

		GridData btnData = new GridData(GridData.FILL_HORIZONTAL);
		btnData.horizontalSpan = 1;
		compilerBrowseButton = new Button(projectGroup, SWT.PUSH);
		compilerBrowseButton.setText("B&rowse...");
		compilerBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleFileLocationBrowseButtonPressed(event);
			}
		});
		compilerBrowseButton.setLayoutData(btnData);
		compilerBrowseButton.setFont(font);
		setButtonLayoutData(compilerBrowseButton);
		
		Label passwordLabel = new Label(projectGroup, SWT.NONE);
		passwordLabel.setLayoutData(labelData);
		passwordLabel.setText(PROJECT_PASSWORD);
		passwordLabel.setFont(parent.getFont());
		passwordLabel.setAlignment(SWT.RIGHT);

		// This two-column GridData is shared by the password, owner and flags fields, so the three
		// fields keep identical widths.
		fieldData = new GridData(GridData.FILL_HORIZONTAL);
		fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fieldData.horizontalSpan = 2;
		projectPasswordField = new Text(projectGroup, SWT.BORDER);
		projectPasswordField.setLayoutData(fieldData);
		projectPasswordField.setFont(parent.getFont());
		projectPasswordField.setText(curPassword);

		Label projectOwnerLabel = new Label(projectGroup, SWT.NONE);
		projectOwnerLabel.setLayoutData(labelData);
		projectOwnerLabel.setText(PROJECT_OWNER);
		projectOwnerLabel.setFont(parent.getFont());
		projectOwnerLabel.setAlignment(SWT.RIGHT);
		
		
		projectOwnerField = new Text(projectGroup, SWT.BORDER);
		projectOwnerField.setLayoutData(fieldData);
		projectOwnerField.setFont(parent.getFont());
		projectOwnerField.setText(curOwner);
		
		Label projectFlagLabel = new Label(projectGroup, SWT.NONE);
		projectFlagLabel.setLayoutData(labelData);
		projectFlagLabel.setText(PROJECT_OWNER_FLAGS);
		projectFlagLabel.setFont(parent.getFont());
		projectFlagLabel.setAlignment(SWT.RIGHT);		
		
		projectOwnerFlagsField = new Text(projectGroup, SWT.BORDER);
		projectOwnerFlagsField.setLayoutData(fieldData);
		projectOwnerFlagsField.setFont(parent.getFont());
		projectOwnerFlagsField.setText(curFlags);
	}

	
	/**
	 * Lays out three checkbox-plus-path rows in a three-column grid. Each checkbox toggles its
	 * row's editability and either saves the custom text and re-derives the path, or restores the
	 * saved custom text.
	 */
	private final void createProjectLocationGroup(Composite parent)
	{
		Font font = parent.getFont();
		Group projectGroup = new Group(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGroup.setFont(font);
		projectGroup.setText("Project contents");

		Button useDefaultsButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		useDefaultsButton.setText("Use default &workspace directory");

		useDefaultsButton.setSelection(useDefaults);
		useDefaultsButton.setFont(font);

		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(buttonData);

		// Fields are created disabled because useDefaults starts true; the argument is the inverse
		// of the flag.
		createUserSpecifiedProjectLocationGroup(projectGroup, !useDefaults);

		// When the box is turned off, the saved custom contents directory (empty the first time)
		// is restored, and any source or output path still on its default is rebuilt under it.
		// When it is turned on, the current text is saved first and then replaced by
		// workspace/name.
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				useDefaults = useDefaultsButton.getSelection();
				browseButton.setEnabled(!useDefaults);
				locationPathField.setEnabled(!useDefaults);
				locationLabel.setEnabled(!useDefaults);
				if (ProvidexNewWizardPage.this.useDefaults) {
					customLocationFieldValue = locationPathField.getText();
					setLocationForSelection();
				} else {
					locationPathField.setText(customLocationFieldValue);
					if (useInputDefaults) {
						IPath path = new Path(locationPathField.getText() + "/" + initialInputLocationFieldValue); //$NON-NLS-1$
						String pathString = path.toOSString();
						inputLocationPathField.setText(pathString);
					}
					if (useOutputDefaults) {
						IPath path = new Path(locationPathField.getText() + "/" + initialOutputLocationFieldValue); //$NON-NLS-1$
						String pathString = path.toOSString();
						outputLocationPathField.setText(pathString);	
					}
				}
			}
		};
		useDefaultsButton.addSelectionListener(listener);
	
		// Input defaults
		Button useDefaultsInputDirButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		useDefaultsInputDirButton.setText("Use default &source directory");
		useDefaultsInputDirButton.setSelection(useInputDefaults);
		useDefaultsInputDirButton.setFont(font);
		buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsInputDirButton.setLayoutData(buttonData);
		createUserSpecifiedInputGroup(projectGroup, !useInputDefaults);

		// Unchecking warns before the source path becomes editable. Checking saves the custom path
		// and calls setLocationForSelection, which also rewrites the contents path if useDefaults
		// is on.
		SelectionListener useDefaultsInputDir = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				useInputDefaults = useDefaultsInputDirButton.getSelection();
				inputBrowseButton.setEnabled(!useInputDefaults);
				inputLocationPathField.setEnabled(!useInputDefaults);
				inputLocationLabel.setEnabled(!useInputDefaults);
				if (useInputDefaults) {
					customInputLocationFieldValue = inputLocationPathField.getText();
					setLocationForSelection();
				} else {
					PvxUtil.showWarningDialogue("Warning", customInputWarning);
					inputLocationPathField.setText(customInputLocationFieldValue);
				}
			}
		};
		useDefaultsInputDirButton.addSelectionListener(useDefaultsInputDir);
		
		// Output defaults
		Button useDefaultsOutputDirButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		useDefaultsOutputDirButton.setText("Use default &output directory");
		useDefaultsOutputDirButton.setSelection(useOutputDefaults);
		useDefaultsOutputDirButton.setFont(font);
		buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsOutputDirButton.setLayoutData(buttonData);
		createUserSpecifiedOutputGroup(projectGroup, !useOutputDefaults);

		// Mirrors the source handler for the output directory, with its own warning and saved
		// value.
		SelectionListener useDefaultsOutputDir = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				useOutputDefaults = useDefaultsOutputDirButton.getSelection();
				outputBrowseButton.setEnabled(!useOutputDefaults);
				outputLocationPathField.setEnabled(!useOutputDefaults);
				outputLocationLabel.setEnabled(!useOutputDefaults);
				if (useOutputDefaults) {
					customOutputLocationFieldValue = outputLocationPathField.getText();
					setLocationForSelection();
				} else {
					PvxUtil.showWarningDialogue("Warning", customOutputWarning);
					outputLocationPathField.setText(customOutputLocationFieldValue);
				}
			}
		};
		useDefaultsOutputDirButton.addSelectionListener(useDefaultsOutputDir);
	}
	
	/**
	 * The name field gets its initial text before the listener is attached. Setting the text
	 * therefore does not trigger setLocationForSelection while the path fields are still unbuilt.
	 */
	private final void createProjectNameGroup(Composite parent)
	{
		Composite projectGroup = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText("&Project name:");
		projectLabel.setFont(parent.getFont());

		projectNameField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);
		projectNameField.setFont(parent.getFont());

		if (initialProjectFieldValue != null) {
			projectNameField.setText(initialProjectFieldValue);
		}

		projectNameField.addListener(SWT.Modify, nameModifyListener);
	}
	
	/**
	 * Same layout as the source row. The initial text is derived from the contents field as it
	 * stands at build time, so with no initial name the output starts as workspace/compiled until
	 * a name is typed.
	 */
	private void createUserSpecifiedOutputGroup(Composite projectGroup, boolean enabled)
	{
		Font font = projectGroup.getFont();
		outputLocationLabel = new Label(projectGroup, SWT.NONE);
		outputLocationLabel.setText("Director&y");
		outputLocationLabel.setEnabled(enabled);
		outputLocationLabel.setFont(font);
	
		outputLocationPathField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		outputLocationPathField.setLayoutData(data);
		outputLocationPathField.setEnabled(enabled);
		outputLocationPathField.setFont(font);
	
		outputBrowseButton = new Button(projectGroup, SWT.PUSH);
		outputBrowseButton.setText("B&rowse...");
		outputBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed(event);
			}
		});
		outputBrowseButton.setEnabled(enabled);
		outputBrowseButton.setFont(font);
		setButtonLayoutData(outputBrowseButton);
		
		// The listener is added before setText, so the derived initial path is validated as it is
		// written.
		outputLocationPathField.addListener(SWT.Modify, locationModifyListener);
		IPath path = new Path(locationPathField.getText() + "/" + initialOutputLocationFieldValue); //$NON-NLS-1$
		String pathString = path.toOSString();
		outputLocationPathField.setText(pathString);
	}
	
	/**
	 * Builds the source row. Its browse button shares the directory handler, which tells the
	 * buttons apart by event source.
	 */
	private void createUserSpecifiedInputGroup(Composite projectGroup, boolean enabled)
	{
		Font font = projectGroup.getFont();
		inputLocationLabel = new Label(projectGroup, SWT.NONE);
		inputLocationLabel.setText("Director&y");
		inputLocationLabel.setEnabled(enabled);
		inputLocationLabel.setFont(font);
	
		inputLocationPathField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		inputLocationPathField.setLayoutData(data);
		inputLocationPathField.setEnabled(enabled);
		inputLocationPathField.setFont(font);
	
		inputBrowseButton = new Button(projectGroup, SWT.PUSH);
		inputBrowseButton.setText("B&rowse...");
		inputBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed(event);
			}
		});
		inputBrowseButton.setEnabled(enabled);
		inputBrowseButton.setFont(font);
		setButtonLayoutData(inputBrowseButton);
	
		inputLocationPathField.addListener(SWT.Modify, locationModifyListener);
		// Derives the initial source path from the contents field, for example ws plus src gives
		// ws/src in the platform's separator form.
		IPath path = new Path(locationPathField.getText() + "/" + initialInputLocationFieldValue); 
		String pathString = path.toOSString();
		inputLocationPathField.setText(pathString);
	}
	
	/**
	 * Builds the contents-directory row. Its text is the workspace root, or the workspace/name
	 * location prepared by setInitialProjectName.
	 */
	private void createUserSpecifiedProjectLocationGroup(Composite projectGroup, boolean enabled)
	{
		Font font = projectGroup.getFont();
		locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setText("Director&y");
		locationLabel.setEnabled(enabled);
		locationLabel.setFont(font);
	
		locationPathField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		locationPathField.setLayoutData(data);
		locationPathField.setEnabled(enabled);
		locationPathField.setFont(font);
	
		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setText("B&rowse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed(event);
			}
		});
		browseButton.setEnabled(enabled);
		browseButton.setFont(font);
		setButtonLayoutData(browseButton);
		
		// initialLocationFieldValue is non-null only when setInitialProjectName received a
		// non-null name before this ran.
		if (initialLocationFieldValue == null) {
			locationPathField.setText(Platform.getLocation().toOSString());
		} else {
			locationPathField.setText(initialLocationFieldValue);
		}

		locationPathField.addListener(SWT.Modify, locationModifyListener);
	}
	
	/**
	 * With useDefaults on, this returns the workspace root itself, not the workspace/name text
	 * shown in the field. Otherwise it returns the trimmed field text as a path.
	 */
	public IPath getLocationPath() {
		if (useDefaults) {
			return Platform.getLocation();
		}
		return new Path(getProjectLocationFieldValue());
	}
	
	/**
	 * Unlike the other getters, these return the raw field text without trimming.
	 */
	public String getOutputFolder() {
		return outputLocationPathField.getText();
	}
	
	public String getInputFolder() {
		return inputLocationPathField.getText();
	}
	
	/**
	 * The handle is resolved by name from the workspace root. Having it does not mean the project
	 * exists; validatePage checks that separately.
	 */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(
				getProjectName());
	}
	
	/**
	 * Before createControl, this returns the initial name, which may be null. Afterwards it
	 * returns the trimmed field text.
	 */
	public String getProjectName() {
		if (projectNameField == null) {
			return initialProjectFieldValue;
		}

		return getProjectNameFieldValue();
	}
	
	/**
	 * Returns an empty string before createControl, so validatePage sees an empty name rather than
	 * null.
	 */
	private String getProjectNameFieldValue() {
		if (projectNameField == null) {
			return ""; //$NON-NLS-1$
		}

		return projectNameField.getText().trim();
	}
	
	/**
	 * Returns the current project location path as entered by 
	 * the user, or its anticipated initial value.
	 *
	 * @return the project location path or its anticipated initial value.
	 */
	private String getProjectLocationFieldValue() {
		if (locationPathField == null) {
			return ""; //$NON-NLS-1$
		}
		return locationPathField.getText().trim();
	} 
	
	/**
	 * Handles the compiler browse button. A chosen file is always written to the compiler field,
	 * whether or not RunUtil accepts it. Cancelling the dialog, which returns null, changes
	 * nothing.
	 */
	void handleFileLocationBrowseButtonPressed(SelectionEvent event) {
		FileDialog dialog = new FileDialog(locationPathField.getShell());
		String selectedFile = dialog.open();
		if (selectedFile != null) {
			if (event.getSource() == compilerBrowseButton) {
				boolean isValidExe = RunUtil.validateExecutable (selectedFile);
				if (isValidExe) {
					super.setErrorMessage (null);
				}
				else {
					String errMsg = selectedFile + " is not a valid ProvideX Executable"; 
					super.setErrorMessage (errMsg);					
				}
				projectCompilerField.setText(selectedFile);
				// A valid executable completes the page only when the rest of the page passes
				// validatePage, which then sets the message. The compiler field has no Modify
				// listener, so validatePage does not run again until another field changes.
				super.setPageComplete (isValidExe && validatePage());
			}
		}		
	}
	
	/**
	 * Shared by the contents, source and output browse buttons. The dialog opens at the contents
	 * directory if that directory exists on disk, whichever button was pressed.
	 */
	void handleLocationBrowseButtonPressed(SelectionEvent event) {
		DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell());
		dialog.setMessage("Select the project contents directory.");

		String dirName = getProjectLocationFieldValue();
		if (!dirName.equals("")) {//$NON-NLS-1$
			File path = new File(dirName);
			if (path.exists())
				dialog.setFilterPath(new Path(dirName).toOSString());
		}
		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			// Each branch records the chosen directory as the custom value for its field, so that
			// value survives toggling the default box off and on again.
			if (event.getSource() == inputBrowseButton) {
				customInputLocationFieldValue = selectedDirectory;
				inputLocationPathField.setText(customInputLocationFieldValue);
			} else if (event.getSource() == outputBrowseButton) {
				customOutputLocationFieldValue = selectedDirectory;
				outputLocationPathField.setText(customOutputLocationFieldValue);
			} else if (event.getSource() == compilerBrowseButton) {
				projectCompilerField.setText(selectedDirectory);
			}
			else if (event.getSource() == browseButton) {
				customLocationFieldValue = selectedDirectory;
				locationPathField.setText(customLocationFieldValue);
				if (useInputDefaults) {
					IPath path = new Path(customLocationFieldValue + "/" + initialInputLocationFieldValue); //$NON-NLS-1$
					String pathString = path.toOSString();
					inputLocationPathField.setText(pathString);
				}
				if (useOutputDefaults) {
					IPath path = new Path(customLocationFieldValue + "/" + initialOutputLocationFieldValue); //$NON-NLS-1$
					String pathString = path.toOSString();
					outputLocationPathField.setText(pathString);
				}
			}
		}
	}
	
	/**
	 * Passing null clears the name but leaves any previously computed initial location in place.
	 */
	public void setInitialProjectName(String name) {
		if (name == null) {
			initialProjectFieldValue = null;
		} else {
			initialProjectFieldValue = name.trim();
			initialLocationFieldValue = getDefaultLocationForName(initialProjectFieldValue);
		}
	}
	
	/**
	 * Rewrites only the fields whose default flag is on, taking the contents field as the base for
	 * the others. For example, workspace ws with name demo gives ws/demo, ws/demo/src and
	 * ws/demo/compiled.
	 */
	void setLocationForSelection() {
		if (useDefaults) {
			locationPathField.setText(getDefaultLocationForName(getProjectNameFieldValue()));
		}
		if (useInputDefaults) {
			IPath path = new Path(locationPathField.getText() + "/" + initialInputLocationFieldValue); //$NON-NLS-1$
			String pathString = path.toOSString();
			inputLocationPathField.setText(pathString);
		}
		if (useOutputDefaults) {
			IPath path = new Path(locationPathField.getText() + "/" + initialOutputLocationFieldValue); //$NON-NLS-1$
			String pathString = path.toOSString();
			outputLocationPathField.setText(pathString);			
		}
	}

	/**
	 * Returns the default location for a project of the given name
	 * inside the workspace.
	 *
	 * @return String the default location
	 */
	private String getDefaultLocationForName(String nameValue) {
		// The name is appended to the workspace location as a path segment. An empty name yields
		// the workspace root.
		IPath defaultPath = Platform.getLocation().append(nameValue);
		return defaultPath.toOSString();
	}
	
	/**
	 * Returns true if the page is valid and false otherwise.
	 * <p>
	 * This method attempts to guess the type of error (empty name, 
	 * duplicate name, etc.) so as to get the most specific error
	 * message as possible.
	 * </p>
	 * @return boolean
	 */
	protected boolean validatePage() {

		// Project Name
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		// Checks run in a fixed order, and the first failure decides the message. An empty name or
		// empty location sets an informational message and clears the error, instead of showing an
		// error.
		String projectFieldContents = getProjectNameFieldValue();	
		if (projectFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage (null);
			setMessage (IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
			return false;
		}

		// The workspace's own name rules for projects apply, and their status message is shown as
		// is.
		IStatus nameStatus = workspace.validateName(projectFieldContents,
				IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage (nameStatus.getMessage());
			return false;
		}
		
		// Location
		String locationFieldContents = getProjectLocationFieldValue();
		
		// The location check reads the field even when useDefaults is on, and in that case the
		// field holds workspace/name.
		if (locationFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage (null);
			setMessage (IDEWorkbenchMessages.WizardNewProjectCreationPage_projectLocationEmpty);
			return false;
		}
		
		// isValidPath checks the syntax of the given string; the empty Path is used only to call
		// it.
		IPath path = new Path(""); //$NON-NLS-1$
		if (!path.isValidPath(locationFieldContents)) {
			setErrorMessage ("Invalid location");
			return false;
		}

		// A custom contents directory that lies under the workspace root is rejected, so custom
		// projects must sit outside it.
		IPath projectPath = new Path(locationFieldContents);
		if (!useDefaults && Platform.getLocation().isPrefixOf(projectPath)) {
			setErrorMessage ("Invalid location");
			return false;
		}
		
		// Confirm if input directory has actual value
		String inpVal = inputLocationPathField.getText();
		// A blank source field fails this check whether or not the default source box is checked.
		if (!useInputDefaults && inpVal == null || inpVal.trim().equals("")) {
			setErrorMessage ("Must specify source folder");
			return false;
		}
		// confirm if output directory has actual value
		if (!useOutputDefaults) {
			// The output field is checked only when it is custom. Source and output are compared
			// case-insensitively and only when both are custom, so src and SRC count as the same.
			String outputLocationVal = outputLocationPathField.getText();
			if (outputLocationVal == null || outputLocationVal.trim().equals("")) {
				setErrorMessage ("Must specify output folder");
				return false;
			}
			if (!useInputDefaults) {
				if (outputLocationVal.toUpperCase().equals(inpVal.toUpperCase())) {
					setErrorMessage ("The input and output directories cannot be the same");
					return false;
				}				
			}
		}
		
		// A name that already exists in the workspace fails, whatever location was chosen.
		IProject handle = getProjectHandle();
		if (handle.exists()) {
			setErrorMessage ("The project exisits in this workspace");
			return false;
		}

		// Location rules from the workspace apply only to custom locations.
		if (!useDefaults()) {
			IStatus locationStatus = workspace.validateProjectLocation(handle,
					projectPath);
			if (!locationStatus.isOK()) {
				setErrorMessage(locationStatus.getMessage());
				return false;
			}
		}
		
		// Reaching here clears both the error and the message, including any executable error set
		// by the compiler browse handler.
		setErrorMessage (null);
		setMessage(null);
		return true;
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Focus moves to the name field each time the page is shown; this requires createControl
		// to have run.
		super.setVisible(visible);
		if (visible) {
			projectNameField.setFocus();
		}
	}
	
	public boolean useDefaults() {
		return useDefaults;
	}
	
	
	/**
	 * These read the defaults group fields, trimmed, and need createControl to have run first.
	 */
	public String getProjectBuilder() {
		return projectCompilerField.getText().trim();
	}
	
	public String getProjectPassword() {
		return projectPasswordField.getText().trim();
	}
	
	public String getProjectOwnerFlags() {
		return projectOwnerFlagsField.getText().trim();
	}
	
	public String getProjectOwnerCode() {
		return projectOwnerField.getText().trim();
	}
	
	/**
	 * The setters change only the flags; widget enabled states and path texts stay as they are
	 * until a checkbox handler or setLocationForSelection runs.
	 */
	void setUseDefaults(boolean useDefaults) {
		this.useDefaults = useDefaults;
	}
	
	public boolean isUseDefaults() {
		return useDefaults;
	}

	public void setUseOutputDefaults(boolean useOutputDefaults) {
		this.useOutputDefaults = useOutputDefaults;
	}


	public boolean isUseOutputDefaults() {
		return useOutputDefaults;
	}

	public void setUseInputDefaults(boolean useInputDefaults) {
		this.useInputDefaults = useInputDefaults;
	}


	public boolean isUseInputDefaults() {
		return useInputDefaults;
	}
	
	/**
	 * Returns this same object, so callers that hold the page through ProvideXNewWizardPageI can
	 * hand it to the wizard as an IWizardPage.
	 */
	public IWizardPage getWizardPage () {
		return this;
	}
}
