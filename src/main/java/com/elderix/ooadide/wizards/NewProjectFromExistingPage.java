/*
 * Collects what is needed to turn an existing workspace project into a ProvideX project: a project
 * name, input and output directories, compiler, password, owner and flags defaults, and an
 * optional properties file. createControl builds four groups in a fixed order and then runs
 * validatePage. validatePage walks the fields in sequence, sets the wizard's message or error, and
 * decides whether the page is complete. Modify listeners on the name, directory and properties
 * fields rerun that check, and a passing name also refreshes the default output path, which is the
 * project's location plus "/compiled". The wizard reads results through the getters, most of which
 * read widgets directly and so need createControl to have run first.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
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

public class NewProjectFromExistingPage extends WizardPage  {
	/**
	 * Label texts for the project defaults rows that createProjectPasswordGroup builds.
	 */
	public final static String PROJECT_DEF_PVX_EXE = "Compiler:";
	public final static String PROJECT_PASSWORD = "Password:";
	public final static String PROJECT_OWNER = "Owner:";
	public final static String PROJECT_OWNER_FLAGS = "Flags:";

	/**
	 * Whether the default output directory (derived from the selected project) is used.
	 */
	public boolean useOutputDefaults = true;

	/**
	 * Refers to the same check box that createProjectLocationGroup creates; the toggle listener
	 * there captures its own final local reference instead.
	 */
	protected Button useDefaultsOutputDirButton;
	// project defaults
	protected Label compilerLabel;
	protected Label passwordLabel;
	protected Label projectOwnerLabel;
	protected Label projectFlagLabel;
	private String initialProjectFieldValue;
	/**
	 * Folder name appended to the project location to form the default output path. For example, a
	 * project at /home/u/ws/app gives /home/u/ws/app/compiled.
	 */
	private String initialOutputLocationFieldValue = "compiled"; //$NON-NLS-1$
	/**
	 * Folder name appended to the project location for the input field's first value.
	 * setInitialInputLocationFieldValue can replace it only before the input controls are built.
	 */
	private String initialInputLocationFieldValue = "src";
	/**
	 * Output path the user had while custom mode was on. It is restored into the field when the
	 * default check box is cleared, and it is empty until the first switch back to defaults.
	 */
	String customOutputLocationFieldValue;
	String customInputLocationFieldValue;
	Text projectNameField;
	protected Text outputLocationPathField;
	Text propsField;
	private Text inputLocationPathField;
	Label outputLocationLabel;
	Label inputLocationLabel;
	Label propsLabel;
	// buttons
	Button browseButton;
	Button outputBrowseButton;
	Button inputBrowseButton;
	Button propsBrowseButton;
	Button compilerBrowseButton;
	// top level group
	protected Composite propsGroup;

	/**
	 * Attached to both the project name field and the properties field. Only when the whole page
	 * passes does it recompute the default output path, so that path follows the name only once
	 * the name resolves to an existing project.
	 */
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) { 
			boolean valid = validatePage(); 
			setPageComplete(valid); 
			if (valid) { // no error message => the name is valid
				setLocationForSelection();
			}
		}
	};


	/**
	 * Attached to the name, input and output fields and only revalidates. Because the name field
	 * carries both listeners, each edit of the name runs validatePage twice.
	 */
	private Listener locationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setPageComplete(validatePage()); } };
			protected Text projectPasswordField;
			private Text projectCompilerField;
			private Text projectOwnerField;
			protected Text projectOwnerFlagsField;

			/**
			 * Width hint for the text fields.
			 */
			private static final int SIZING_TEXT_FIELD_WIDTH = 250;

			/**
			 * Fills the output directory from the selected project when defaults are used.
			 */
			protected void setLocationForSelection() {
				// In custom mode the field is left alone so a user-entered path is not
				// overwritten. When no project is found, the location is empty and the result is
				// the root-relative /compiled in OS form.
				if (useOutputDefaults) {
					String outputPath = new Path(this.getProjectLocationFieldValue()+"/"+this.initialOutputLocationFieldValue).toOSString();
					outputLocationPathField.setText(outputPath);
				}
			}




			/**
			 * Constructor 
			 */
			public NewProjectFromExistingPage(ISelection selection) {
				// The page starts incomplete and only becomes complete through validatePage, once
				// createControl has built the fields.
				super("ProvideXNewFromExistingPage"); //$NON-NLS-1$
				setTitle("Convert an existing project");
				setPageComplete(false);
				setDescription("This wizard converts an existing project to a ProvideX project");
				customOutputLocationFieldValue = "";
				customInputLocationFieldValue ="";
				// make sure JavX is started before showing wizard dialog
				EventManager.confirmJavXIsRunning();
			}

			/* (non-Javadoc)
			 * Method declared on IDialogPage.
			 */
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NULL);
				composite.setFont(parent.getFont());
				initializeDialogUnits(parent);

				PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, 
				"org.eclipse.ui.ide.new_project_wizard_page_context");

				composite.setLayout(new GridLayout());
				composite.setLayoutData(new GridData(GridData.FILL_BOTH));
				// The groups must be built in this order. The input and output fields set their
				// text while being created, and that fires validatePage. At that point the name
				// field exists and is empty, so validation stops at its first check before it
				// touches the properties widgets, which are created last.
				createProjectNameGroup(composite);
				createProjectLocationGroup(composite);
				createProjectPasswordGroup(composite);
				createProjectPropsGroup(composite);

				// The empty name makes validatePage return false with the name-empty prompt. The
				// next two lines clear that prompt, so the page opens incomplete but without a
				// message.
				setPageComplete(validatePage());

				setErrorMessage(null);
				setMessage(null);

				setControl(composite);

			}
		
	/**
	 * @param parent
	 */
	private final void createProjectPasswordGroup(Composite parent) {
		// Project defaults are seeded from the plugin preference store. A key with no stored value
		// reads as the empty string, so its field starts blank.
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		String curPassword = store.getString("passwordPreference"); 
		String curOwner = 	 store.getString("ownerCodePreference");
		String curFlags = 	 store.getString("ownerFlagsPreference");
		String curCompiler = store.getString("pathPreference");
		
		Group projectGroup = new Group(parent, SWT.NONE);
		Font font = parent.getFont();
		projectGroup.setFont(font);
		projectGroup.setText("Project defaults");
		GridLayout layout = new GridLayout();
		// The grid has three columns. The compiler row uses a label, a field and a Browse button.
		// The password, owner and flags rows use a label plus a field spanning the other two
		// columns.
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 1;
		
		// pvx.exe
		compilerLabel = new Label(projectGroup, SWT.NONE);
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
		compilerBrowseButton.setText("B&rowse..."); //$NON-NLS-1$
		compilerBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Shares its handler with the properties Browse button; the handler tells the two
				// apart by event source and checks the chosen executable.
				handleFileLocationBrowseButtonPressed(event);
			}
		});
		compilerBrowseButton.setLayoutData(btnData);
		compilerBrowseButton.setFont(font);
		setButtonLayoutData(compilerBrowseButton);
		
		// password
		passwordLabel = new Label(projectGroup, SWT.NONE);
		passwordLabel.setLayoutData(labelData);
		passwordLabel.setText(PROJECT_PASSWORD);
		passwordLabel.setFont(parent.getFont());
		passwordLabel.setAlignment(SWT.RIGHT);
		
		fieldData = new GridData(GridData.FILL_HORIZONTAL);
		fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fieldData.horizontalSpan = 2;

		projectPasswordField = new Text(projectGroup, SWT.BORDER);
		projectPasswordField.setLayoutData(fieldData);
		projectPasswordField.setFont(parent.getFont());
		projectPasswordField.setText(curPassword);
		
		// owner
		projectOwnerLabel = new Label(projectGroup, SWT.NONE);
		projectOwnerLabel.setLayoutData(labelData);
		projectOwnerLabel.setText(PROJECT_OWNER);
		projectOwnerLabel.setFont(parent.getFont());
		projectOwnerLabel.setAlignment(SWT.RIGHT);
		
		setProjectOwnerField(new Text(projectGroup, SWT.BORDER));
		getProjectOwnerField().setLayoutData(fieldData);
		getProjectOwnerField().setFont(parent.getFont());
		getProjectOwnerField().setText(curOwner);
		
		// flags
		projectFlagLabel = new Label(projectGroup, SWT.NONE);
		projectFlagLabel.setLayoutData(labelData);
		projectFlagLabel.setText(PROJECT_OWNER_FLAGS);
		projectFlagLabel.setFont(parent.getFont());
		projectFlagLabel.setAlignment(SWT.RIGHT);
		
		projectOwnerFlagsField = new Text(projectGroup, SWT.BORDER);
		projectOwnerFlagsField.setLayoutData(fieldData);
		projectOwnerFlagsField.setFont(parent.getFont());
		projectOwnerFlagsField.setText(curFlags);
		
	}

	// UI helper methods
	private final void createProjectLocationGroup(Composite parent) {
		final Font font = parent.getFont();

		Group projectGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGroup.setFont(font);
		projectGroup.setText("Project contents");

		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		// The input row comes first, then the check box on its own full-width row, then the output
		// row. The output row starts disabled while defaults are in use.
		createUserSpecifiedInputGroup(projectGroup);

		// Output button creation
		final Button useDefaultsOutputDirButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		// Stored in the field as well; the selection listener below uses the final local variable.
		this.useDefaultsOutputDirButton = useDefaultsOutputDirButton;
		useDefaultsOutputDirButton.setText("Use default &output directory");
		useDefaultsOutputDirButton.setSelection(useOutputDefaults);
		useDefaultsOutputDirButton.setFont(font);

		buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsOutputDirButton.setLayoutData(buttonData);

		createUserSpecifiedOutputGroup(projectGroup, !useOutputDefaults);


		// Toggle between the default and a custom output directory
		SelectionListener useDefaultsOutputDir = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The flag is updated first because setLocationForSelection and validatePage both
				// read it.
				useOutputDefaults = useDefaultsOutputDirButton.getSelection();
				outputBrowseButton.setEnabled(!useOutputDefaults);
				outputLocationPathField.setEnabled(!useOutputDefaults);
				outputLocationLabel.setEnabled(!useOutputDefaults);
				// Switching to defaults first saves the current text, so that clearing the box
				// later brings it back. Switching to custom restores the saved text, which is
				// empty the first time; the modify listener then reports the missing output folder
				// unless an earlier check already fails.
				if (useOutputDefaults){
					customOutputLocationFieldValue = outputLocationPathField.getText();
					setLocationForSelection();
				} else
					outputLocationPathField.setText(customOutputLocationFieldValue);
			}
		};

		useDefaultsOutputDirButton.addSelectionListener(useDefaultsOutputDir);
	}

	/**
	 * @param parent
	 */
	private final void createProjectPropsGroup(Composite parent) {
		// A plain composite rather than a titled group, holding one row of label, properties path
		// field and Browse button.
		propsGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		propsGroup.setLayout(layout);

		propsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		// propsGroup
		Label propsLabel = new Label(propsGroup, SWT.NONE);
		propsLabel.setText("Properties &file (optional):");
		propsLabel.setFont(parent.getFont());

		propsField = new Text(propsGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		propsField.setLayoutData(data);
		propsField.setFont(parent.getFont());

		// Uses the name listener, so a properties file that lets the page pass also refreshes the
		// default output path.
		propsField.addListener(SWT.Modify, nameModifyListener);

		propsBrowseButton = new Button(propsGroup, SWT.PUSH);
		propsBrowseButton.setText("B&rowse..."); //$NON-NLS-1$
		propsBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleFileLocationBrowseButtonPressed(event);
			}
		});
		setButtonLayoutData(propsBrowseButton);


	}

	private final void createProjectNameGroup(Composite parent) {
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText(getProjectLabelInitValue());
		projectLabel.setFont(parent.getFont());

		// new project name entry field
		projectNameField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);
		projectNameField.setFont(parent.getFont());

		projectNameField.addListener(SWT.Modify, nameModifyListener);

		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setText("B&rowse..."); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleProjectButtonSelected();
			}
		});
		setButtonLayoutData(browseButton);


		// Revalidate the page whenever the project name changes
		projectNameField.addListener(SWT.Modify,locationModifyListener);

	}

	protected String getProjectLabelInitValue() {
		return "&Project:";
	}

	/**
	 * Open a project chooser so that the user can select the workspace
	 * project to convert
	 */
	protected void handleProjectButtonSelected() {
		
		try
		{
			// retrieve projects from workspace
			IProject[] wsProjects = PvxUtil.getWorkspaceRoot().getProjects();
			// A null result from the chooser leaves every field unchanged.
			IProject project = PvxUtil.createChooseProjectDial(wsProjects, null, 
					this.getShell());

			String projectName = null;
			if (project != null)
				projectName = project.getName();
			if (projectName != null) {
				// Setting the name fires both modify listeners, which revalidate and, on a pass,
				// already update the default output path. The explicit call below repeats that
				// even when validation fails.
				projectNameField.setText(projectName);
				// after project name is filled in the path may be filled in if checked
				setLocationForSelection();
				// The input field is then reset to getDefaultInputLocationPathValue, which is
				// empty, so validatePage reports a missing source folder until the user picks one.
				if (getInputLocationPathField() != null) getInputLocationPathField().setText(getDefaultInputLocationPathValue());
			}
		} catch (Exception e) {
			// Any exception from the workspace lookup or the chooser is printed to the plugin
			// console instead of being shown on the page.
			ConsoleDisplayManager	console = ConsoleDisplayManager.getDefault();
			console.println(e.getLocalizedMessage(), 1);
		}
	}

	private String getDefaultInputLocationPathValue() {
		return "";
	}

	/*
	 * Create the Output Folder controls
	 */
	private void createUserSpecifiedOutputGroup(Composite projectGroup, boolean enabled) {
		Font font = projectGroup.getFont();
		// location label
		outputLocationLabel = new Label(projectGroup, SWT.NONE);
		outputLocationLabel.setText("Output Director&y:");
		// enabled is false while the default output directory is in use, so the label, field and
		// button start greyed out.
		outputLocationLabel.setEnabled(enabled);
		outputLocationLabel.setFont(font);

		// output location entry field
		outputLocationPathField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		outputLocationPathField.setLayoutData(data);
		outputLocationPathField.setEnabled(enabled);
		outputLocationPathField.setFont(font);

		// browse button
		outputBrowseButton = new Button(projectGroup, SWT.PUSH);
		outputBrowseButton.setText("B&rowse..."); //$NON-NLS-1$
		outputBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed(event);
			}
		});
		outputBrowseButton.setEnabled(enabled);
		outputBrowseButton.setFont(font);
		setButtonLayoutData(outputBrowseButton);
		// Revalidate the page whenever the output directory changes
		outputLocationPathField.addListener(SWT.Modify,locationModifyListener);
		String pth = this.getProjectLocationFieldValue()+"/"+initialOutputLocationFieldValue;
		outputLocationPathField.setText(new Path(pth).toOSString());
	}

	/*
	 * Create the Input Folder controls
	 */
	private void createUserSpecifiedInputGroup(Composite projectGroup) {
		Font font = projectGroup.getFont();
		// input folder
		inputLocationLabel = new Label(projectGroup, SWT.NONE);
		inputLocationLabel.setText(getInputLabelInitValue());
		inputLocationLabel.setFont(font);

		// input location entry field
		setInputLocationPathField(new Text(projectGroup, SWT.BORDER));
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		getInputLocationPathField().setLayoutData(data);
		getInputLocationPathField().setFont(font);

		// browse button
		inputBrowseButton = new Button(projectGroup, SWT.PUSH);
		inputBrowseButton.setText("B&rowse..."); //$NON-NLS-1$
		inputBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed(event);
			}
		});
		inputBrowseButton.setFont(font);
		setButtonLayoutData(inputBrowseButton);

		// Revalidate the page whenever the input directory changes
		getInputLocationPathField().addListener(SWT.Modify,locationModifyListener);
		// Built the same way as the output default, but from initialInputLocationFieldValue. With
		// no project named yet it becomes the root-relative src folder, e.g. /src.
		String pth = this.getProjectLocationFieldValue()+"/"+getInitialInputLocationFieldValue();
		getInputLocationPathField().setText(new Path(pth).toOSString());

	}

	protected String getInputLabelInitValue() {
		return "&Input Directory:";
	}


	/**
	 * Returns the location of the selected project
	 */
	public IPath getLocationPath() {
		// When no project is found the location string is empty, so this returns an empty Path,
		// not null.
		return new Path(getProjectLocationFieldValue());
	}

	/**
	 * Returns the path of the output directory for compiled files
	 */
	public String getOutputFolder() {
		// Returned exactly as typed, untrimmed, unlike the project defaults getters.
		return outputLocationPathField.getText();
	}
	
	/**
	 * Returns the path of the input directory from which to make ProvideX projects
	 */
	public String getInputFolder() {
		return getInputLocationPathField().getText();
	}

	/**
	 * Returns a project handle for the selected project
	 */
	public IProject getProjectHandle() {
		// Builds only a handle from the current name; validatePage checks separately whether that
		// project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(this.getProjectName());
	}


	/**
	 * Returns the name of the current selected project
	 */
	public String getProjectName() {
		// Before createControl there is no widget, so initialProjectFieldValue is returned
		// instead.
		if (projectNameField == null) {
			return initialProjectFieldValue;
		}

		return getProjectNameFieldValue();

	}



	private String getProjectNameFieldValue() {
		// A missing widget or null text gives "", and other text is trimmed, so callers can
		// compare the result against the empty string.
		if (projectNameField == null || projectNameField.getText() == null)
			return "";
		else
			return projectNameField.getText().trim();
	}

	/**
	 * Returns the file system location of the selected project, or "" if none
	 */
	protected String getProjectLocationFieldValue() {
		// Looks the trimmed name up in the workspace root and returns the project's location in OS
		// form. An empty name, or a project whose location is null, gives "". The default paths
		// and the directory dialog's start folder are all built from this value.
		String curSelProject = getProjectNameFieldValue();
		String retVal = "";
		if (curSelProject != null && !curSelProject.trim().equals("")){
			IProject project = PvxUtil.getWorkspaceRoot().getProject(curSelProject);
			if (project != null && project.getLocation() != null)
				retVal = project.getLocation().toOSString();
		}
		return retVal;
	}


	/**
	 * Open a file browser
	 */
	void handleFileLocationBrowseButtonPressed(SelectionEvent event) {
		// Used by the compiler and properties Browse buttons. A cancelled dialog returns null and
		// changes nothing.
		FileDialog dialog = new FileDialog(getShell());
		String selectedFile = dialog.open();
		if (selectedFile != null) {
			if (event.getSource() == compilerBrowseButton) {
				// The executable check sets or clears the error first. Because of the && below, an
				// invalid executable skips validatePage, so its error stays visible and the page
				// is marked incomplete.
				boolean isValidExe = RunUtil.validateExecutable(selectedFile);
				if (isValidExe)
					setErrorMessage(null);
				else
					setErrorMessage(selectedFile+" is not a valid ProvideX Executable");
				// The compiler field has no modify listener, so this setText does not revalidate
				// the page by itself.
				projectCompilerField.setText(selectedFile);
				// A valid executable completes the page only when the rest of the page passes
				// validatePage, which then sets the message. validatePage never looks at the
				// compiler field.
				super.setPageComplete(isValidExe && validatePage());
			} else if (event.getSource() == propsBrowseButton)
				propsField.setText(selectedFile);
		}

	}	

	/**
	 * Open an appropriate directory browser
	 */
	void handleLocationBrowseButtonPressed(SelectionEvent event) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage("Select the project contents directory.");

		// The dialog starts in the project's location only when that folder exists on disk;
		// otherwise the platform's default start folder is used.
		String dirName= getProjectLocationFieldValue();
		if (!dirName.equals("")) { //$NON-NLS-1$
			File path = new File(dirName);
			if (path.exists())
				dialog.setFilterPath(new Path(dirName).toOSString());
		}

		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			// The input and output buttons both use this handler. The chosen folder is kept as the
			// custom value and written to the field, whose modify listener revalidates the page.
			if (event.getSource() == inputBrowseButton) {
				customInputLocationFieldValue = selectedDirectory;
				getInputLocationPathField().setText(customInputLocationFieldValue);
			} else if (event.getSource() == outputBrowseButton) {
				customOutputLocationFieldValue = selectedDirectory;
				outputLocationPathField.setText(customOutputLocationFieldValue);
			} else if (event.getSource() == compilerBrowseButton)
				projectCompilerField.setText(selectedDirectory);
			else if (event.getSource() == browseButton) {
				setLocationForSelection();
			}
		}
	}

	/**
	 * Returns whether the input fields for this page are valid
	 */
	protected boolean validatePage() {
		// The checks run in a fixed order and the first failure wins. The order is: empty name,
		// workspace name rules, project location, project existence, input folder, output folder,
		// then the optional properties file. Each failing branch leaves its message set and
		// returns false.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
//		 "&Project"
		String projectFieldContents = getProjectNameFieldValue();
		// An empty name is shown as an ordinary message with the error cleared, rather than as an
		// error.
		if (projectFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
			return false;
		}

		// Rejects names that break the workspace's resource-name rules and shows the platform's
		// own message.
		IStatus nameStatus = workspace.validateName(projectFieldContents, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

// "Select existing project to convert" 		
		String locationFieldContents = getProjectLocationFieldValue();
		// An empty location means the name matched no project with a known location.
		if (locationFieldContents.equals("")) {
			setErrorMessage(null);
			setErrorMessage("Project to convert must exist in workspace");
			return false;
		}

		IProject handle= getProjectHandle();
		// A handle can be built for any valid name, so existence needs this separate check.
		if (!handle.exists()) {
			setErrorMessage("Project to convert must exist in workspace");
			return false;
		}

// "Input Directory:"
		if (getInputLocationPathField().getText() == null || getInputLocationPathField().getText().trim().equals("")){
			setErrorMessage("Must specify source folder");
			return false;

// "Output Director&y"
		} else if (	(useOutputDefaults == false && outputLocationPathField.getText() == null) ||
					outputLocationPathField.getText().trim().equals("")) {
					setErrorMessage("Must specify output folder");
					return false;
		}

// "Properties file" 
		if (propsField.getText() != null && !propsField.getText().equals("")){

			String selectedFile = propsField.getText();
			// Hashtable.contains tests the table's values, not its keys. The project name must
			// therefore appear as a value in the table built from the properties file.
			Hashtable propProjects = PvxUtil.getProjectsInPropertiesFile(selectedFile);
			IProject prjHandle = this.getProjectHandle(); 
			boolean isValidProps = propProjects.contains(prjHandle.getName());
			if (isValidProps == false){
				String errMsg = selectedFile + " does not contain properties for this project";
				setErrorMessage(errMsg);
				return false;
			}
		}


		// valid name and good file chosen
		setErrorMessage(null);
		// Both the error and the prompt are cleared only when every check has passed.
		setMessage(null);
		return true;
	}

	public String getProjectBuilder() {
		// Trimmed compiler path from the defaults row. validatePage never checks it.
		return projectCompilerField.getText().trim();
	}


	/**
	 * @return Returns the projectCompilerField.
	 */
	protected Text getProjectCompilerField() {
		return projectCompilerField;
	}

	/**
	 * @return Returns the projectPasswordField.
	 */
	public String getProjectPassword() {
		// Like the owner and flags getters, this returns trimmed text. It is empty when the
		// preference was blank and the user typed nothing.
		return projectPasswordField.getText().trim();
	}

	/**
	 * @return Returns the projectOwnerFlagsField.
	 */
	public String getProjectOwnerFlags() {
		return projectOwnerFlagsField.getText().trim();
	}

	/**
	 * @return Returns the projectOwnerField.
	 */
	public String getProjectOwnerCode() {
		return getProjectOwnerField().getText().trim();
	}

	/**
	 * @return Returns the propsField.
	 */
	public String getPropsField() {
		// Returned untrimmed. validatePage likewise compares it with "" without trimming, so a
		// value of only spaces still goes through the properties lookup.
		return propsField.getText();
	}


	/**
	 * @param initialInputLocationFieldValue The initialInputLocationFieldValue to set.
	 */
	public void setInitialInputLocationFieldValue(
			String initialInputLocationFieldValue) {
		// Takes effect only if set before createControl, because the input field's first value is
		// built once, while the controls are created.
		this.initialInputLocationFieldValue = initialInputLocationFieldValue;
	}


	/**
	 * @return Returns the initialInputLocationFieldValue.
	 */
	public String getInitialInputLocationFieldValue() {
		return initialInputLocationFieldValue;
	}


	/**
	 * @param inputLocationPathField The inputLocationPathField to set.
	 */
	public void setInputLocationPathField(Text inputLocationPathField) {
		this.inputLocationPathField = inputLocationPathField;
	}


	/**
	 * @return Returns the inputLocationPathField.
	 */
	public Text getInputLocationPathField() {
		return inputLocationPathField;
	}

	/**
	 * @param projectOwnerField The projectOwnerField to set.
	 */
	public void setProjectOwnerField(Text projectOwnerField) {
		this.projectOwnerField = projectOwnerField;
	}

	/**
	 * @return Returns the projectOwnerField.
	 */
	public Text getProjectOwnerField() {
		return projectOwnerField;
	}

	
}
