/*
 * Builds and saves an Eclipse property page that edits ProvideX build settings, kept as persistent
 * properties on a project, folder or file. createContents chooses the layout from the element.
 * Projects and members of the source directory get builder, owner, flags, password, resource and
 * output-name fields. Output directories get a list of test platform folders, and user-defined
 * rows may be added. Defaults are inherited by walking parent containers up to the project and
 * then the plugin preference store. performOk writes only changed values, pushes folder values
 * down to every member, and drains two static change lists into an event and a rename refactoring
 * wizard.
 */
package com.elderix.ooadide.properties;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.preferences.UserPrefElement;
import com.elderix.ooadide.properties.dialogs.PxvResourceListSelectionDialog;
import com.elderix.ooadide.properties.refactoring.core.RenamePropertyProcessor;
import com.elderix.ooadide.properties.refactoring.core.RenamePropertyRefactoring;
import com.elderix.ooadide.properties.refactoring.core.ResourcePropertyInfo;
import com.elderix.ooadide.properties.refactoring.tagresolver.PvxtagResolver;
import com.elderix.ooadide.properties.refactoring.ui.wizards.RenamePropertyWizard;
import com.elderix.ooadide.properties.userdefined.UserDefinedPropField;
import com.elderix.ooadide.util.DefaultItemContentProvider;
import com.elderix.ooadide.util.DefaultLabelProvider;
import com.elderix.ooadide.util.ExtensionUtil;
import com.elderix.ooadide.util.PixelConverter;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.ide.IDE;

/**
 * @Filename ProvideXPropertyPage.java
 * 
 * @Abstract Provide "Property Options" for Source Files in a ProvideX Project
 * 
 */

public class ProvideXPropertyPage extends PropertyPage 
{
	/**
	 * Unique ID for this property setting block
	 */
	public final static String QUALIFIED_ID = "com.elderix.ooadide";

	/**
	 * Each P_USER_ value is compared in createContents with UserPrefElement.getPageToAdd to decide
	 * which pages show a user-defined property row.
	 */
	public static final String P_USER_RESOURCE = "RESOURCE";

	public static final String P_USER_PROJECT = "PROJECT";

	public static final String P_USER_FOLDER = "FOLDER";

	/**
	 * PROGRAMS rows appear only for source-directory members whose resource box is unchecked when
	 * the page is built. NOMADSLIBS rows need the box checked and a NOMADS editor file extension.
	 */
	public static final String P_USER_PROGRAMS = "PROGRAMS";
	
	public static final String P_USER_NOMADSLIBS = "NOMADSLIBS";

    public static final String P_USER_FILE = "FILE";
	
	/**
	 * Equals sign separating a linked test folder's workspace path from its location
	 */
	
	public final static String LINKED_DELIM = "="; //$NON-NLS-1$

	/**
	 * Preference-store key for the plugin-wide, comma-separated history of chosen test folders,
	 * newest first; every output directory's page shares it.
	 */
	private static final String OUTPUT_HISTORY = "OUTPUT_HISTORY";

	/**
	 * Once the stored history already holds this many entries, addToHistory drops the last one
	 * after prepending, so the history stays at 25.
	 */
	private static final int MAX_HISTORY = 25;

    /**
     * Path Label
     */
    private static final String PATH_TITLE = "Path:"; //$NON-NLS-1$

    /**
     * Owner Label
     */
    private static final String OWNER_TITLE = "&Owner Code:"; //$NON-NLS-1$

    /**
     * Flags Label
     */
    private static final String OWNER_FLAGS_TITLE = "Fla&gs:"; //$NON-NLS-1$

    /**
     * Password Label
     */
    private static final String PASSWORD_TITLE = "&Password:"; //$NON-NLS-1$

    /**
     * Text block when the selected source is not a ProvideX Source File
     */
    private static final String NOT_SRC_MESSAGE = ""; //$NON-NLS-1$

    /**
     * Builder Label
     */
    private static final String BUILDER_TITLE = "&ProvideX Executable:"; //$NON-NLS-1$

    private static final String OUTPUT_FILE_TITLE = "Output file &name:";
	
    /*
     * Define the width of the text block fields
     */
    private static final int TEXT_FIELD_WIDTH = 50;

    /**
     * Path for the selected source file
     */
    protected Text pathValueText;

    /**
     * Output Directory Path for selected source file
     */
    protected Text outputPathValueText;

    /**
     * Owner Code for the selected source file
     */
    protected Text ownerText;

    /**
     * Compiler Option Flags for the selected source file
     */
    protected Text flagsText;

    /**
     * Password for the selected source file
     */
    protected Text passwordText;

    /**
     * Path To ProvideX Executable
     */
    protected Text builderText;

    /**
     * Editable only for files; its modify listener checks the name and writes the resulting output
     * path into outputPathValueText.
     */
    protected Text outputFileNameText;
    
    
    /*
     * Show the Raw Input Location
     */

    protected Text rawInputText;
    
    /**
     * Like rawInputText, this exists only on a project's page and is filled from
     * P_PROJECT_OUTPUT_DIRECTORY; performOk saves either field only when it is non-empty.
     */
    protected Text rawOutputText;
    
    /**
     * Is Resource CheckBox
     */
    private Button isResourceCheckBox;

    /*
     * Marks whether the output program of the selected source file requires line numbers
     */
    private Button isLineNumbRequiredCheckBox;

    /**
     * The Add, Search and Remove buttons of the test-folder group; WidgetListener tells them apart
     * by comparing the event source with these fields.
     */
    private Button searchLinkFolderBtn;

    private Button removeLinkFolderBtn;

    private Button addLinkFolderBtn;

    /**
     * Radios for the P_XML_EXPORT property (0 disabled, 1 designer save, 2 during build). They are
     * built only for NOMADS library files and are disabled, so the user sees the stored choice but
     * cannot click another; performDefaults can still reset it to Disabled.
     */
    private Button disableXml;

    private Button exportAllXml;

    private Button exportSaveXml;
    
    /**
     * Check boxes of the test-folder group; their selections are copied into
     * isDirStructureRequired and isCreateRequired, which setTestFolderOnCompiledDir reads when the
     * list is saved.
     */
    private Button createFolderStructer;

	private Button createNotExistFolders;

	/**
	 * Whether saving the list also syncs the source folder into each existing test folder; not
	 * persisted, so it starts false every time the page opens.
	 */
	private boolean isDirStructureRequired;

	/**
	 * Whether saving the list also creates missing test folders, or links them when the entry
	 * carries a location.
	 */
	private boolean isCreateRequired;
	
	/**
	 * Set in createContents when the element is a build output directory; performDefaults and
	 * performOk then handle the test-folder list instead of the build fields.
	 */
	boolean fIsOutputDir;

	/**
	 * What the builder field's and the output file name's checks last found. The page is valid
	 * only while both hold.
	 */
	private boolean fIsValidExe = true;

	private boolean fIsValidOutputName = true;

	/**
	 * Table over fTestFoldersItems; its input is that same list object, so handlers mutate the
	 * list and then call refresh.
	 */
	private StructuredViewer fTestFoldersViewer;

	/**
	 * Read-only combo filled from the shared history; Add copies its selected entry into the list.
	 */
	private Combo fhistoryCombo;

    /**
     * Entries are workspace paths, or path=location for linked folders; saved on the output
     * directory as P_TESTFOLDER_LIST joined with semicolons.
     */
    ArrayList<String> fTestFoldersItems = new ArrayList<String>();

	/**
	 * One listener serves the Add, Search and Remove buttons.
	 */
	private WidgetListener fListener = new WidgetListener();
 
    /**
     * One entry per user-defined row, pairing its UserPrefElement with its check box or text
     * field; stays null when the plugin supplies no user properties.
     */
    private ArrayList<UserDefinedPropField> fUserFields;

	/**
	 * Static, so it is shared by every page instance and by the static doApplyProp. It holds files
	 * whose changed key has a tag offset found by PvxtagResolver; performOk hands them to the
	 * rename wizard and then clears the list.
	 */
	static ArrayList<ResourcePropertyInfo> invalidResourceList = new ArrayList<ResourcePropertyInfo>();

	/**
	 * Static list of files changed through doApplyProp, at most one entry per file handle;
	 * performOk sends it in a RESOURCE_PROPERTIES_CHANGED event and then clears it.
	 */
	static ArrayList<ResourcePropertyInfo> propertyChange = new ArrayList<ResourcePropertyInfo>();

	/**
     * Constructor for ProvideXPropertyPage.
     */
    public ProvideXPropertyPage() 
    {
		// Saves all open editors before any property is read, with confirm set so the user can be
		// asked first; the result is ignored, so a cancel still opens the page.
		saveAll();
	}

    /**
     * @param parent
     *            The Composite (Table) to which to add a Path Section
     */
    private void addPathSection(Composite parent)
    {
        Composite composite = createDefaultComposite(parent);
        Label pathLabel = new Label(composite, SWT.NULL);
        pathLabel.setText(PATH_TITLE);

        // Read-only, showing the workspace full path such as /Project/src/prog.pxp; getElement is
        // cast to IResource without a check.
        pathValueText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        // Get Full Path
        pathValueText.setText(((IResource) getElement()).getFullPath()
                .toString());
    }

    private void addRawInputLocationSection(Composite parent)
    {
        Composite composite = createDefaultComposite(parent);
        Label rawSrcLabel = new Label(composite, SWT.NULL);
        rawSrcLabel.setText("Absolute input directory:");
        // Only the widget is built here; createContents fills it right after through
        // populateTextField with P_PROJECT_SRC_DIRECTORY or a derived default.
        rawInputText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);

        rawInputText.setLayoutData(gd);
    }

    private void addRawOutputLocationSection(Composite parent)
    {
        Composite composite = createDefaultComposite(parent);
        Label rawOutputLabel = new Label(composite, SWT.NULL);
        rawOutputLabel.setText("Absolute output directory:");
        rawOutputText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);

        rawOutputText.setLayoutData(gd);
    }
    
    private void addOutputPathSection(Composite parent)
    {
        Composite composite = createDefaultComposite(parent);
        Label outputPathLabel = new Label(composite, SWT.NULL);
        outputPathLabel.setText("Output Path:");

        // Read-only; for files the output-name listener writes the computed output path here,
        // while folders leave it empty.
        outputPathValueText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(2 * TEXT_FIELD_WIDTH);
        outputPathValueText.setLayoutData(gd);
    }
    
    /**
     * @param parent
     *            The Composite (Table) to add a Separator.
     * 
     * Add a new row in the Table and add a Label for the separator
     */
    protected void addSeparator(Composite parent) 
    {
        // A null text takes the plain horizontal-line branch of addLabelInfo.
        addLabelInfo(parent, null);
    }

	protected void addLabelInfo(Composite parent, String text) 
	{
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// With text the label keeps its natural width; without text the separator grabs the row's
		// spare width so it spans the page.
		if(text != null)
		{
			separator.setText(text);
            GridData gridData = new GridData();
            separator.setLayoutData(gridData);
		}
		else
		{
	        GridData gridData = new GridData();
	        gridData.horizontalAlignment = GridData.FILL;
	        gridData.grabExcessHorizontalSpace = true;
	        separator.setLayoutData(gridData);
		}
	}

	protected void addLibraryXMLBox(Composite parent) 
	{
        Composite composite = createDefaultComposite(parent);
        Group xmlGroup = new Group(composite, SWT.RADIO);
        GridLayout layout = new GridLayout();
		// Three columns put the three radios side by side.
		layout.numColumns = 3;
		xmlGroup.setLayout(layout);
		xmlGroup.setText("Generate XML Files For Library:");
		
        disableXml = new Button(xmlGroup, SWT.RADIO);
        disableXml.setText("Disabled");

        exportSaveXml = new Button(xmlGroup, SWT.RADIO);
        exportSaveXml.setText("Designer save");
        
        exportAllXml = new Button(xmlGroup, SWT.RADIO);
        exportAllXml.setText("During build");
        
        // The stored choice is selected before the radios are disabled, so it is shown but cannot
        // be changed by clicking.
        initializeXmlRadioSelection();
        disableXml.setEnabled(false);
        exportSaveXml.setEnabled(false);
        exportAllXml.setEnabled(false);

        
	}

	private void initializeXmlRadioSelection()
	{
		String curValue = null;

		try 
        {
        	// A CoreException is logged and leaves curValue null, which shows Disabled.
        	curValue = ((IResource) getElement()).getPersistentProperty(
                    new QualifiedName(QUALIFIED_ID, 
                            "P_XML_EXPORT"));
        } 
        catch (CoreException e) 
        {
        	PvxUtil.log(e.getMessage(), e);
        }
		
        if(curValue == null)
        {
        	disableXml.setSelection(true);
        }
        else
        {
        	// Trimmed so a stored ' 1' still matches; anything other than 1 or 2 falls back to
        	// Disabled, the same as the 0 that performOk writes.
        	curValue = curValue.trim();
        	if(curValue.equals("1"))
        	{
        		exportSaveXml.setSelection(true);
        	}
        	else if (curValue.equals("2"))
        	{
        		exportAllXml.setSelection(true);
        	}
        	else
        	{
        		disableXml.setSelection(true);
        	}
        }
	}
	
	protected void addOutputFileNameSection(Composite parent, IResource resource) {
        Composite composite = createDefaultComposite(parent);
        Label outputNameLabel = new Label(composite, SWT.NULL);
        outputNameLabel.setText(OUTPUT_FILE_TITLE);

        outputFileNameText = new Text(composite, SWT.SINGLE
                | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        outputFileNameText.setLayoutData(gd);

        // Folders and projects have no output name: the widgets are hidden and disabled, no
        // listener is added, and performOk ignores this text for non-files.
        if (resource.getType() != IResource.FILE) {
            outputFileNameText.setVisible(false);
            outputNameLabel.setVisible(false);
            outputFileNameText.setEditable(false);
            outputFileNameText.setEnabled(false);
        } else {

            // The listener reads builderText for its error message, so createContents builds the
            // builder section first.
            outputFileNameText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {

                    String input = "";
                    String outputFileName = outputFileNameText.getText();
                    // Rejected: blank names and names containing a slash, backslash or semicolon,
                    // such as a/b or x;y.
                    if (outputFileName.trim().equals("")
                            || outputFileName.contains("/")
                            || outputFileName.contains(";")
                            || outputFileName.contains("\\"))
                    {
                        fIsValidOutputName = false;
                        setErrorMessage("Output file name is not valid");
                        setValid(false);
                    } 
                    else 
                    {
                        fIsValidOutputName = true;
                        // A valid name leaves the page as the builder field's own check left it.
                        setErrorMessage(fIsValidExe ? null
                                : builderText.getText() + " is not a valid ProvideX Executable");
                        setValid(fIsValidExe);

                        Object elm = getElement();

                        if (elm != null && elm instanceof IResource) 
                        {
                            IResource resElm = (IResource) elm;
                            IProject project = resElm.getProject();

                            // Example: if the destination path comes back as out\sub\prog, it
                            // becomes out/sub/prog with its last slash at 7. A name of new.pxp
                            // then gives Project/out/sub/new.pxp. With no slash, or only a leading
                            // one, the preview is just the trimmed name.
                            input = ProvideXBuilder
                                    .convertSrcToDestRelativePath(resElm,
                                            project);
                            input = PvxUtil.replaceAll(input, "\\", "/");
                            int indxDlm = input.lastIndexOf('/');
                            
                            if(indxDlm > 0)
                            {
                            	String oldPath = input.substring(0, indxDlm + 1);
                            	input = project.getName() + "/" +oldPath+outputFileName;
                            }
                            else
                            {
                                input = outputFileName.trim();
                            }
                        }

                    }
                    // An invalid name clears the preview, because input is still empty.
                    outputPathValueText.setText(input);
                }

            });

        }

    }
    
    /**
     * @param parent
     *            The Composite (table) to add a Password Section
     * 
     * Add a Password Section because the file could require a password in order
     * to edit
     */
    protected void addPasswordSection(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);
        Label passwordLabel = new Label(composite, SWT.NULL);
        passwordLabel.setText(PASSWORD_TITLE);

        // Filled by createContents from passwordPreference; doSetTextStates disables it for
        // resources.
        passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        passwordText.setLayoutData(gd);
    }

    /**
     * @param parent
     *            The Composite (Table) to add a Builder section
     * 
     * This will allow the developer to specify where the ProvideX Executable
     * compile / run program resides
     */
    protected void addBuilderSection(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);
        Label builderLabel = new Label(composite, SWT.NULL);
        builderLabel.setText(BUILDER_TITLE);

        builderText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        builderText.setLayoutData(gd);

        builderText.addModifyListener(new ModifyListener() 
        {
            public void modifyText(ModifyEvent e) 
            {
                String exePath = builderText.getText();
                // Runs on every change, including the first fill by populateTextField, so a stored
                // invalid path shows its error as soon as the page opens.
                boolean isValidExe = RunUtil.validateExecutable(exePath);
                fIsValidExe = isValidExe;

                // A valid executable leaves the page as the output name's own check left it.
                if (isValidExe) 
                {
                    setErrorMessage(fIsValidOutputName ? null : "Output file name is not valid");
                } else 
                {
                    String errMsg = exePath
                            + " is not a valid ProvideX Executable";
                    setErrorMessage(errMsg);
                }

                setValid(isValidExe && fIsValidOutputName);
            }
        });
    }

    protected void populateTextField(String property, String defaultValue, Text textfield)
    {
    	 // A missing property and a read failure both fall back to defaultValue; an empty stored
    	 // string is kept as empty.
    	 try 
         {
             String curValue = ((IResource) getElement())
                     .getPersistentProperty(new QualifiedName(QUALIFIED_ID,
                             property));
             textfield.setText(curValue != null ? curValue : defaultValue);
         } 
         catch (CoreException e) 
         {
        	 textfield.setText(defaultValue);
         }
    }
    
    /**
     * @param parent
     *            The Composite (Table) to add definable section for the Owner
     *            String and the Compiler Option Flags, for the ProvideX
     *            program.
     */
    protected void addOwnerCodeSection(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);
        Label ownerLabel = new Label(composite, SWT.NULL);
        ownerLabel.setText(OWNER_TITLE);

        ownerText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        ownerText.setLayoutData(gd);
       
        // Owner and flags share one two-column composite, giving two label and field rows.
        Label flagsLabel = new Label(composite, SWT.NULL);
        flagsLabel.setText(OWNER_FLAGS_TITLE);

        flagsText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd2 = new GridData();

        gd2.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        flagsText.setLayoutData(gd2);
       
    }
    
    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
     */
    @Override
    protected Control createContents(Composite parent) 
    {
        IResource resource = (IResource) getElement();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        GridData data = new GridData(GridData.FILL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);

        // Projects and members of the source directory get the build fields. Any other resource
        // gets only its path, a message row and, for an output directory, the test-folder group.
        boolean isInSrcDir = ProvideXBuilder.isInSrcDir(resource);
        // NOMADS library files also get the XML export radios.
        boolean isNomadsLib = ExtensionUtil.isNomadsEditorExtension(resource.getFileExtension());
        if (isInSrcDir || (resource instanceof IProject)) 
        {
            addPathSection(composite);
            if(resource instanceof IProject)
            {
            	addRawInputLocationSection(composite);
            	// The project's source and output locations default to values ProvideXBuilder
            	// derives from the project.
            	populateTextField("P_PROJECT_SRC_DIRECTORY", ProvideXBuilder.getDefaultRawSrcDir((IProject)resource), rawInputText);
            	addRawOutputLocationSection(composite);
            	populateTextField("P_PROJECT_OUTPUT_DIRECTORY", ProvideXBuilder.getDefaultRawOutputDir((IProject)resource), rawOutputText);
            	
            }
            else
            {
            	// Non-project source members show the computed output path instead.
            	addOutputPathSection(composite);
            }
            addSeparator(composite);
            addIsResourceSection(composite);
            if(isNomadsLib)
            {
            	addLibraryXMLBox(composite);
            }
            addSeparator(composite);
            addBuilderSection(composite);
            // Each populateTextField call must follow its section, because it fills the Text that
            // section creates; defaults come from getDefaultValue, inherited from parent
            // containers.
            populateTextField("pathPreference", getDefaultBuilder(), builderText);
            
            addSeparator(composite);
            addPasswordSection(composite);
            populateTextField("passwordPreference", getDefaultPassword(), passwordText);
            addOwnerCodeSection(composite);
            populateTextField("ownerCodePreference", getDefaultOwner(), ownerText);
            populateTextField("ownerFlagsPreference", getDefaultOwnerFlags(), flagsText);
            addSeparator(composite);
            addIsLineNumbsRequired(composite);
            // Filling the output name fires its modify listener, which validates it and writes the
            // output path preview.
            addOutputFileNameSection(composite, resource);
            populateTextField("P_OUTPUT_FILE_NAME", getDefaultOutputName(), outputFileNameText);
            
            // Toggling the resource box changes the compile fields at once; the call after the
            // listener sets their first state from the stored value.
            isResourceCheckBox.addSelectionListener(new SelectionListener() 
            {

                public void widgetDefaultSelected(SelectionEvent e) {

                }

                public void widgetSelected(SelectionEvent e) {
                    boolean isResource = isResourceCheckBox.getSelection();
                    doSetTextStates(isResource);
                }

            });

            doSetTextStates(isResourceCheckBox.getSelection());
        } 
        else
        {
            addPathSection(composite);
            addSeparator(composite);
            addSeeSrcMessage(composite);
            if(ProvideXBuilder.isOutputDirectory(resource))
            {
            	fIsOutputDir = true;
            	createLinkOutputGroup(composite);
            }
            
        }
        addSeparator(composite);

        // User properties come from the plugin as UserPrefElement values keyed by config key;
        // Hashtable enumeration order decides the row order.
        Hashtable userResourceProps = ProvideXOOADPlugin.getUserResourceProps();

        if ((userResourceProps != null) && (!userResourceProps.isEmpty())) 
        {
            fUserFields = new ArrayList<UserDefinedPropField>();

            Enumeration it = userResourceProps.keys();
			while (it.hasMoreElements()) 
			{
				String configKey = it.nextElement().toString();
				UserPrefElement userElemnt = (UserPrefElement) userResourceProps
						.get(configKey);
				String resourceType = userElemnt.getPageToAdd();

				// PROJECT, FOLDER and FILE rows match the element's own type directly.
				if ((resourceType.equals(P_USER_PROJECT) && (resource instanceof IProject))
						|| (resourceType.equals(P_USER_FOLDER) && (resource instanceof IFolder))
						|| (resourceType.equals(P_USER_FILE) && (resource instanceof IFile))) {
					addUserPropToPage(composite, userElemnt);
				} else {
					// The resource box is read only once here, so changing it later does not add
					// or remove PROGRAMS or NOMADSLIBS rows; on pages without the box it counts as
					// unchecked.
					boolean isResource = (isResourceCheckBox != null && isResourceCheckBox
							.getSelection());
					if ((resourceType.equals(P_USER_PROGRAMS) && (isInSrcDir)
							&& !isResource)) {
						addUserPropToPage(composite, userElemnt);
					} else if (resourceType.equals(P_USER_NOMADSLIBS)
							&& isResource && isNomadsLib) {
						addUserPropToPage(composite, userElemnt);
					}
				}
			}     
        }
        return composite;
    }

    private void addUserPropToPage(Composite parent, UserPrefElement userElemnt) 
    {
    	int dataType = userElemnt.getDataType();
    	String displayName = userElemnt.getDisplayName();
		boolean enable = userElemnt.isEnabled();

    	Composite composite = createDefaultComposite(parent);
    	UserDefinedPropField propField = null;
    	
    	String curValue = null;
    	try 
        {
        	curValue = ((IResource) getElement()).getPersistentProperty(
                    new QualifiedName(QUALIFIED_ID, 
                            userElemnt.getKey()));
        } 
        catch (CoreException e) 
        {
        	PvxUtil.log(e.getMessage(), e);
        }
        
    	// The stored value wins, otherwise the element's default; for check boxes
    	// Boolean.parseBoolean makes TRUE checked and null or any other text unchecked.
    	if(curValue == null)
    	{
    		curValue = userElemnt.getDefaultValue();
    	}
    	
		// BOOLEAN_DATA makes a check box and STRING_DATA a text field. Any other type adds only an
		// empty row and is not saved.
		switch(dataType)
		{
		// boolean value
		case PvxUtil.BOOLEAN_DATA: 
			Button aChk = new Button(composite, SWT.CHECK);
			aChk.setText(displayName);
            GridData gd = new GridData();
            aChk.setLayoutData(gd);

            aChk.setSelection(Boolean.parseBoolean(curValue));
            aChk.setEnabled(enable);
            propField = new UserDefinedPropField(userElemnt, aChk);
		break;
		// string value
		case PvxUtil.STRING_DATA: 
	        Label strLbl = new Label(composite, SWT.NULL);
	        strLbl.setText(displayName);

	        Text strTxt = new Text(composite, SWT.SINGLE | SWT.BORDER);
	        gd = new GridData();
	        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
	        strTxt.setLayoutData(gd);
            strTxt.setEnabled(enable);
            
            // A missing default shows as an empty field.
            if(curValue == null)
            {
            	curValue = "";
            }
            strTxt.setText(curValue);
            propField = new UserDefinedPropField(userElemnt, strTxt);
		break;
		}
		
		// Only rows that got a widget are tracked, so performOk and performDefaults see just check
		// boxes and text fields.
		if(propField != null)
		{
			if(fUserFields == null)
			{
				fUserFields = new ArrayList<UserDefinedPropField>();
			}
			
			fUserFields.add(propField);
		}
	}

	private void createLinkOutputGroup(Composite composite) {
		Group testFoldersComposite = new Group(composite, SWT.NONE);
		GridData gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan= 2;
		testFoldersComposite.setLayoutData(gd);
		GridLayout layout2 = new GridLayout();
		// Two columns: buttons on the left, combo and table on the right, and each check box
		// spanning both columns.
		layout2.numColumns = 2;
		testFoldersComposite.setLayout(layout2);
		testFoldersComposite.setFont(composite.getFont());
		testFoldersComposite.setText("Test Platform Folders:");//$NON-NLS-1$
		addLinkFolderBtn = new Button(testFoldersComposite, SWT.PUSH);
        addLinkFolderBtn.setText("&Add...   ");
        addLinkFolderBtn.addSelectionListener(fListener);
        fhistoryCombo = new Combo(testFoldersComposite, SWT.SINGLE | SWT.READ_ONLY);
        gd= new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        PixelConverter pixelConverter= new PixelConverter(composite);
		// Ten character rows high and sixty characters wide, converted from the composite's font.
		gd.heightHint= pixelConverter.convertHeightInCharsToPixels(10);
		gd.widthHint= pixelConverter.convertWidthInCharsToPixels(60);
		gd.verticalSpan = 1;
        fhistoryCombo.setLayoutData(gd);
        
        searchLinkFolderBtn = new Button(testFoldersComposite, SWT.PUSH);
        searchLinkFolderBtn.setText("&Search  ");
        searchLinkFolderBtn.addSelectionListener(fListener);
        fTestFoldersViewer= new TableViewer(testFoldersComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        fTestFoldersViewer.setLabelProvider(new DefaultLabelProvider());
        fTestFoldersViewer.setContentProvider(new DefaultItemContentProvider());
        gd= new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.heightHint= pixelConverter.convertHeightInCharsToPixels(10);
        gd.widthHint= pixelConverter.convertWidthInCharsToPixels(60);
        
        gd.verticalSpan = 2;
        fTestFoldersViewer.getControl().setLayoutData(gd);

        // The list is loaded from P_TESTFOLDER_LIST before it becomes the viewer input.
        initializeTestFoldersItems();
        
        fTestFoldersViewer.setInput(fTestFoldersItems);
        removeLinkFolderBtn = new Button(testFoldersComposite, SWT.PUSH);
        removeLinkFolderBtn.setText("&Remove");
        removeLinkFolderBtn.addSelectionListener(fListener);
        
        // Both check boxes start unchecked each time the group is built, and both flags are reset
        // to false next to them.
        createNotExistFolders = new Button(testFoldersComposite, SWT.CHECK);
        createNotExistFolders.setSelection(false);
        isDirStructureRequired = false;
        createNotExistFolders.addSelectionListener( new SelectionListener() 
        {

            public void widgetDefaultSelected(SelectionEvent e) 
            {

            }

            public void widgetSelected(SelectionEvent e) 
            {
            	isCreateRequired = createNotExistFolders.getSelection();
            }
             
        });
        
        createNotExistFolders.setText("&Create directories that do not exist");
        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 2;
        buttonData.horizontalAlignment = SWT.CENTER;
        createNotExistFolders.setLayoutData(buttonData);
        
        createFolderStructer = new Button(testFoldersComposite, SWT.CHECK);
        createFolderStructer.setSelection(false);
        isCreateRequired = false;
        createFolderStructer.addSelectionListener( new SelectionListener() 
        {

            public void widgetDefaultSelected(SelectionEvent e) 
            {

            }

            public void widgetSelected(SelectionEvent e) 
            {
               isDirStructureRequired = createFolderStructer.getSelection();

            }
             
        });
        
        createFolderStructer.setText("&Create directory stucture in project");//$NON-NLS-1$
        // Both check boxes share one GridData, centred across both columns.
        createFolderStructer.setLayoutData(buttonData);
        
        // Fills the combo from the shared history and selects the newest entry.
        loadHistoryCombo();
	}
	
	private void initializeTestFoldersItems()
	{
		if(fTestFoldersItems == null)
		{
			fTestFoldersItems = new ArrayList<String>();
		}
		
		if(!fTestFoldersItems.isEmpty())
		{
			fTestFoldersItems.clear();
		}
		
		IResource outputDir = (IResource) getElement();
		QualifiedName key = new QualifiedName(QUALIFIED_ID, 
				"P_TESTFOLDER_LIST");
		
		try 
		{
			// The stored list is split on semicolons, so a;b; gives a and b, and StringTokenizer
			// skips empty tokens; a read failure prints its trace and leaves the list empty.
			String testFolders = outputDir.getPersistentProperty(key);
			if(testFolders != null && !testFolders.trim().equals(""))
			{
				StringTokenizer testFoldersToke = new StringTokenizer(testFolders, ";");
				while(testFoldersToke.hasMoreTokens())
				{
					String nxt = testFoldersToke.nextToken();
					fTestFoldersItems.add(nxt);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	private class WidgetListener  implements ModifyListener, SelectionListener {

		/**
		 * Only widgetSelected acts; modifyText and widgetDefaultSelected do nothing.
		 */
		public void modifyText(ModifyEvent e) {
            
        }

		public void widgetSelected(SelectionEvent e) {
			Object source= e.getSource();
			if (source == addLinkFolderBtn) 
			{
				// Add appends the combo's selected history entry unless the list already has it;
				// the history itself is not touched.
				if(fhistoryCombo.getItemCount() > 0)
				{
					int selectedIndex = fhistoryCombo.getSelectionIndex();
					if(selectedIndex > -1)
					{
						String nwItm = fhistoryCombo.getItem(selectedIndex);
						if(!fTestFoldersItems.contains(nwItm))
						{
							fTestFoldersItems.add(nwItm);
							fTestFoldersViewer.refresh();
						}
					}
				}
			}
			else if (source == searchLinkFolderBtn) 
			{
				// The dialog starts in the source folder of the project of the workspace path /,
				// when that resolves to an existing resource and the source folder exists;
				// otherwise it starts at the workspace root.
				IPath cPth = new Path("/");
				IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
				
				IResource newFilesContainer = rootContainer.findMember(cPth);
				IContainer container = rootContainer;
				if(newFilesContainer != null && newFilesContainer.exists())
				{
					IProject project = null;
					if(newFilesContainer instanceof IProject)
					{
						project = (IProject) newFilesContainer;
					}
					else
					{
						project = newFilesContainer.getProject();
					}
					
					IPath srcDir = ProvideXBuilder.getSRCDIR(project);
					if(srcDir != null)
					{
						IContainer poss = project.getFolder(srcDir);
						if(poss != null && poss.exists())
						{
							container = poss;
						}
					}
				}
				
				IResource res = null;
				// Only folders are offered, and only the first result is used.
				PxvResourceListSelectionDialog dialog= new PxvResourceListSelectionDialog(getShell(), container, IResource.FOLDER);
				dialog.setTitle("Choose Folder");
				dialog.setMessage("Choose optional folders for output");
				
				Object[] existingElements = new Object[1];
				
				dialog.setInitialSelections(existingElements);
				int opnVal = dialog.open();
				if(opnVal == IDialogConstants.OK_ID)
				{
					Object[] rets = dialog.getResult();
					if(rets != null && rets.length > 0)
					{
						if(rets[0] instanceof IResource)
						{
							res = (IResource)rets[0];
						}
					}
				}
				// Cancel or an empty result leaves the list unchanged.
				if(res == null)
				{
					return;
				}
				if(res instanceof IFolder)
				{
					// A linked folder is recorded as path=location, such as
					// /Proj/test=C:/pvx/test, so doCreateTestFolder can recreate the link later.
					String nwItm = res.getFullPath().toPortableString();
					if(res.isLinked())
					{
						nwItm += LINKED_DELIM+res.getLocation().toPortableString(); 
					}
				
					if(!fTestFoldersItems.contains(nwItm))
					{
						fTestFoldersItems.add(nwItm);
						fTestFoldersViewer.refresh();
					}
					// The entry goes to the history even when the list already held it, which
					// moves it to the front.
					addToHistory(nwItm);
					// When the dialog's importDirStructure option is set, the project's source
					// folder is synced into the chosen folder at once, not on save.
					if(dialog.importDirStructure())
					{
						IResource outputDir = (IResource)getElement();
						IProject prj = outputDir.getProject();
						IPath pthToSourceDir = ProvideXBuilder.getSRCDIR(prj);
						IResource srcFolder = prj.findMember(pthToSourceDir);		
					
						PvxUtil.syncFolders(srcFolder, res);
					
					}
				}
			}
			else if (source == removeLinkFolderBtn) 
			{
				// Remove compares the selected element's toString with each entry and deletes the
				// first equal one.
				ISelection selection = fTestFoldersViewer.getSelection();
				if(selection != null && !selection.isEmpty())
				{
					if(selection instanceof StructuredSelection)
					{
						StructuredSelection ss = (StructuredSelection) selection;
						Object selectedObj = ss.getFirstElement();
						String selectedFolder = selectedObj.toString();
						if(fTestFoldersItems != null)
						{
							int nItms = fTestFoldersItems.size();
							for(int x=0; x < nItms;x++)
							{
								String nxtItem = fTestFoldersItems.get(x);
								if(nxtItem.equals(selectedFolder))
								{
									fTestFoldersItems.remove(x);
									fTestFoldersViewer.refresh();
									break;
								}
							}//end for
						}//if we are not null
					}
				}//not empty selection
			}
			
		}

		/**
		 * Trace: with A,B,C stored and b added, count is 3 and b matches B case-insensitively.
		 * removeFromHistory leaves A,C, so b,A,C is stored. An empty store reads as a single empty
		 * item, so the result is just the new entry. With one stored item no match is removed.
		 */
		private void addToHistory(String nwEntry) {
			IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
			String outHistory = store.getString(OUTPUT_HISTORY);
			if(outHistory == null)
			{
				outHistory = "";
			}
			else
			{
				String[] hist = outHistory.split(",");
				if(hist != null)
				{
					int count = hist.length;
					if(count > 0)
					{
						if(count >1)
						{
							if(isInHistory(hist, nwEntry))
							{
								outHistory = removeFromHistory(hist, nwEntry);
							}
						}
						if(outHistory.equals(""))
						{
							outHistory = nwEntry;
						}
						else
						{
							outHistory = nwEntry +","+outHistory;
						}
						// count is taken before the prepend and any removal, so with 25 stored
						// entries the prepend makes 26 and the last one is dropped.
						if(count >= MAX_HISTORY)
						{
							int posLast = outHistory.lastIndexOf(',');
							if(posLast > 0)
							{
								outHistory = outHistory.substring(0, posLast);
							}
						}
					}
				}
			}
			// Stored and reloaded at once so the combo shows the new entry at the top.
			store.setValue(OUTPUT_HISTORY, outHistory);
			loadHistoryCombo();
		}

		private boolean isInHistory(String[] hist, String nwEntry) 
		{
			int count = hist.length;
			for(int x=0; x < count;x++)
			{
				// Case-insensitive through toUpperCase, the same test removeFromHistory uses.
				if(hist[x].toUpperCase().equals(nwEntry.toUpperCase()))
				{
					return true;
				}
			}//end for
			return false;
		}//is in history

		public void widgetDefaultSelected(SelectionEvent e) 
		{
			
		}
		
	}

    
    private void addIsLineNumbsRequired(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);

        isLineNumbRequiredCheckBox = new Button(composite, SWT.CHECK);
        isLineNumbRequiredCheckBox.setText("Output program requires line &numbers");
        GridData gd = new GridData();
        isLineNumbRequiredCheckBox.setLayoutData(gd);

        String curValue = null;

        try 
        {
        	curValue = ((IResource) getElement()).getPersistentProperty(
                    new QualifiedName(QUALIFIED_ID, 
                            "isLineNumbersRequiredPreference"));
        } 
        catch (CoreException e) 
        {
        	PvxUtil.log(e.getMessage(), e);
        }

        // An unset or unreadable property leaves the box unchecked; only text parsing as true
        // checks it.
        isLineNumbRequiredCheckBox.setSelection(Boolean.parseBoolean(curValue));
    }
    
    
    /**
     * Removes every case-insensitive match of nwEntry from the history.
     * 
     * @param hist
     *            The history entries
     * @param nwEntry
     *            The entry to remove
     * @return The remaining entries, comma separated
     */
    public String removeFromHistory(String[] hist, String nwEntry)
    {
    	StringBuffer retVal = new StringBuffer();
    	int count = hist.length;
    	// Trace: A,B,C without b appends A, and C, giving A,C, with a trailing comma, which the
    	// check below cuts to A,C.
    	for(int x=0; x < count;x++)
    	{
    		String nxtStr = hist[x];
    		if(!nxtStr.toUpperCase().equals(nwEntry.toUpperCase()))
    		{
    			retVal.append(nxtStr);
    			retVal.append(",");
    		}
    	}//end for
    	
    	if(retVal.lastIndexOf(",") == (retVal.length() - 1))
    	{
    		retVal.deleteCharAt(retVal.length()-1);
    	}
    	
    	return retVal.toString();
    }//remove from history
    
    /**
     * @param parent
     *            The Composite (Table) to set the resource property of the
     *            selected source file
     */
    private void addIsResourceSection(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);

        isResourceCheckBox = new Button(composite, SWT.CHECK);
        isResourceCheckBox.setText("&Resource (will not be compiled)");
        GridData gd = new GridData();
        isResourceCheckBox.setLayoutData(gd);

        String curValue = null;

        try 
        {
        	curValue = ((IResource) getElement()).getPersistentProperty(
                    new QualifiedName(QUALIFIED_ID, 
                            "isResourcePreference"));
        } 
        catch (CoreException e) 
        {
        	PvxUtil.log(e.getMessage(), e);
        }

        // Same reading rule as the line-number box: only a stored value parsing as true checks it.
        isResourceCheckBox.setSelection(Boolean.parseBoolean(curValue));
    }

    /**
     * @param parent
     *            The Composite (Table) to add a SrcMessage
     * 
     * Add the message shown when the selected source file is not a ProvideX Source File
     */
    private void addSeeSrcMessage(Composite parent) 
    {
        Composite composite = createDefaultComposite(parent);
        Label pathLabel = new Label(composite, SWT.NULL);
        // Shown in place of the build fields for resources outside the source directory.
        pathLabel.setText(NOT_SRC_MESSAGE);
    }

    /** Method: createDefaultComposite Parameter: parent
     * @param parent
     * @return
     * 
     * Create a new composite (Column) and add it to the parent
     */
    protected Composite createDefaultComposite(Composite parent) 
    {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        // Two columns so each label sits beside its field; sections with a single control leave
        // the second cell empty.
        layout.numColumns = 2;
        composite.setLayout(layout);

        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);

        return composite;
    }
    
    /**
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() 
    {
    	// On an output directory page the shared history is wiped from the preference store as
    	// well as the list. The empty list is then saved at once through
    	// setTestFolderOnCompiledDir rather than on OK.
    	if(passwordText == null && fIsOutputDir)
    	{
    		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();

    		store.setValue(OUTPUT_HISTORY, "");
    		fhistoryCombo.removeAll();
    		fTestFoldersItems.clear();
    		fTestFoldersViewer.refresh();
    		setTestFolderOnCompiledDir();
    		super.performDefaults();
    		return;
    	}
        // Project pages reset the raw locations to the derived defaults and then go on to reset
        // the build fields below.
        if(getElement() != null && getElement() instanceof IProject)
        {
        	IProject project = (IProject)getElement();
        	String defRawInputDir = ProvideXBuilder.getDefaultRawSrcDir(project);
        	String defRawOutputDir =  ProvideXBuilder.getDefaultRawOutputDir(project);
        	rawInputText.setText(defRawInputDir);
        	rawOutputText.setText(defRawOutputDir);
        }
    	// Reached only for resources outside the source directory that are not output directories,
    	// which have nothing else to reset.
    	if (passwordText == null) 
        {
            
    		if(fIsOutputDir)
    		{
        		fTestFoldersItems.clear();
        		fTestFoldersViewer.refresh();
        		setTestFolderOnCompiledDir();
    		}
            return;
        }
        
        
        // Build fields return to their inherited defaults; setting builderText and
        // outputFileNameText fires their validation listeners again.
        builderText.setText(getDefaultBuilder());
        ownerText.setText(getDefaultOwner());
        flagsText.setText(getDefaultOwnerFlags());
        passwordText.setText(getDefaultPassword());
        isResourceCheckBox.setSelection(getDefaultIsResource());
        // The radios exist only for NOMADS library files.
        if(disableXml != null && exportAllXml != null && exportSaveXml != null)
        {
        	exportAllXml.setSelection(false);
        	exportSaveXml.setSelection(false);
        	disableXml.setSelection(true);
        }
        isLineNumbRequiredCheckBox.setSelection(getDefaultIsLineNumbsRequired());
        outputFileNameText.setText(getDefaultOutputName());
        // Re-applies the enabled states, since the resource box may have changed.
        doSetTextStates(isResourceCheckBox.getSelection());
        
        
        int usrFldCount = fUserFields != null ? fUserFields.size() : 0;
        for(int x=0; x< usrFldCount;x++)
        {
        	UserDefinedPropField usrFld = fUserFields.get(x);
        	UserPrefElement usrElm = usrFld.getUserElemnt();
        	Widget widget = usrFld.getWidget();
        	String defValue = usrElm.getDefaultValue();
        	// User-defined defaults are put back through their widget type: text for Text (empty
        	// when there is no default), parsed boolean for Button check boxes.
        	if(widget instanceof Text)
        	{
        		((Text)widget).setText(defValue != null ? defValue : "");
        	}
        	else if (widget instanceof Button)
        	{
        		((Button)widget).setSelection(Boolean.parseBoolean(defValue));
        	}

            
        }
        
    }

    public String getDefaultOutputName() 
    {
        if (getElement() == null) 
        {
            return "";
        } 

        // The default output name is the resource's own name, so prog.pxp defaults to prog.pxp.
        return ((IResource) getElement()).getName();

    }
    
    private boolean getDefaultIsLineNumbsRequired() 
    {
    	// getDefaultValue starts at the parent container, so the default is the inherited value
    	// and not the element's own property.
    	String rVal = getDefaultValue("isLineNumbersRequiredPreference", (IResource) getElement());
        return Boolean.parseBoolean(rVal);
    }
    private boolean getDefaultIsResource() 
    {
    	String rVal = getDefaultValue("isResourcePreference", (IResource) getElement());
        return Boolean.parseBoolean(rVal);
    }
    
    private boolean getDefaultXmlExportResource() 
    {
        return false;
    }

    @Override
    public boolean performOk() 
    {
        // No password field means the build fields were never built; output directories still save
        // their test-folder list.
        if (passwordText == null || getElement() == null) 
        {
        	if(fIsOutputDir)
        	{
        		setTestFolderOnCompiledDir();
        	}
            return super.performOk();
        }
        try 
        {
            IResource srcFile = (IResource) getElement();
            

            String builderval = builderText.getText();
            String ownerval = ownerText.getText();
            String flagval = flagsText.getText();
            String passwordval = passwordText.getText();
            boolean isResource = isResourceCheckBox.getSelection();
            String strIsResrc = Boolean.toString(isResource);
            boolean isLineNumbsReq = isLineNumbRequiredCheckBox.getSelection();
            // Check boxes are stored as the text true or false.
            String strIsLineNoReq = Boolean.toString(isLineNumbsReq);
            
            
            String outputFleName = "";
            // Non-files keep an empty name, which doApplyProps skips as blank.
            if (srcFile.getType() == IResource.FILE) 
            {
                outputFleName = outputFileNameText.getText();
            } 
            // Each value becomes the PROPERTY_NOT_SET marker when it equals what
            // PvxUtil.getFileProperty reports for the key. doApplyProp and scanFolder therefore
            // write only changes: owner ABC stored and shown gives the marker, while changing it
            // to XYZ passes XYZ.
            outputFleName = confirmValueChanged(srcFile, "P_OUTPUT_FILE_NAME", outputFleName);
            builderval = confirmValueChanged(srcFile, "pathPreference", builderval);
            ownerval = confirmValueChanged(srcFile, "ownerCodePreference", ownerval);
            flagval = confirmValueChanged(srcFile, "ownerFlagsPreference", flagval);
            passwordval = confirmValueChanged(srcFile, "passwordPreference", passwordval);
            strIsResrc = confirmValueChanged(srcFile, "isResourcePreference", strIsResrc);
            strIsLineNoReq = confirmValueChanged(srcFile, "isLineNumbersRequiredPreference", strIsLineNoReq);
            
            doApplyProps(srcFile, ownerval, flagval, passwordval, strIsResrc, builderval, strIsLineNoReq, outputFleName);

            if(disableXml != null && exportAllXml != null && exportSaveXml != null)
            {
            	// 0, 1 and 2 mirror the three radios; after the change check the value is written
            	// only if it differs from the stored one.
            	String xmlExportVal = "0";
            	if (exportSaveXml.getSelection())
            	{
            		xmlExportVal = "1";
            	}
            	else if (exportAllXml.getSelection())
            	{
            		xmlExportVal = "2";
            	}
            	xmlExportVal = confirmValueChanged(srcFile, "P_XML_EXPORT", xmlExportVal);
            	
            	if (!xmlExportVal.equals("PROPERTY_NOT_SET"))
            	{
            		srcFile.setPersistentProperty(
            				new QualifiedName(QUALIFIED_ID, "P_XML_EXPORT"), 
            				xmlExportVal);
            	}
            }
            if(srcFile instanceof IProject)
            {
            	if(rawInputText != null)
            	{
            		String input = rawInputText.getText();
            		String ouput = rawOutputText.getText();
            	
            		// An empty field keeps the stored location; a non-empty one is trimmed before
            		// saving.
            		if(!input.equals(""))
            		{
            			input = input.trim();
            			srcFile.setPersistentProperty(new QualifiedName(QUALIFIED_ID, "P_PROJECT_SRC_DIRECTORY"), input);
            		}
            		if(!ouput.equals(""))
            		{
            			ouput = ouput.trim();
            			srcFile.setPersistentProperty(new QualifiedName(QUALIFIED_ID, "P_PROJECT_OUTPUT_DIRECTORY"), ouput);
            		}
            	
            	}
            	// From here on srcFile is the project's source folder, not the project. scanFolder
            	// writes to that folder.
            	srcFile = ((IProject)srcFile).getFolder(ProvideXBuilder.getSRCDIR((IProject)srcFile));
            }
            // Folders, and projects through their source folder, pass the same changed-only values
            // to every member recursively; the output name is replaced by the marker so it is
            // never copied down.
            if(srcFile instanceof IFolder)
            {
            	outputFleName = "PROPERTY_NOT_SET";
            	scanFolder((IFolder)srcFile, ownerval, flagval, passwordval, strIsResrc,
            			builderval, strIsLineNoReq,outputFleName);
            }
            
            
            
            int cnt = fUserFields != null ? fUserFields.size() : 0;
            for(int i=0; i < cnt;i++)
            {
            	// Text rows give their text and check boxes true or false; any other widget yields
            	// null and is skipped.
            	UserDefinedPropField uf = fUserFields.get(i);
            	Widget wdgt = uf.getWidget();
            	String curValue = null;
            	if(wdgt instanceof Text)
            	{
            		curValue = ((Text)wdgt).getText();
            	}
            	else if (wdgt instanceof Button)
            	{
            		boolean curBool = ((Button)wdgt).getSelection();
            		curValue = Boolean.toString(curBool);
            	}

            	// User-defined values are stored whether or not they changed. They are written to
            	// the page's resource, where this page and their readers (RunUtil) look for them.
            	if(curValue != null)
            	{
            		UserPrefElement userElmt = uf.getUserElemnt();
            		((IResource) getElement()).setPersistentProperty(
                            new QualifiedName(QUALIFIED_ID, userElmt.getKey()),
                            curValue);
            	}//if we have a value to store
            }//for User element fields
        } 
        catch (CoreException e) 
        {
            // A CoreException stops the save partway, is logged and keeps the page open by
            // returning false; the static lists are not cleared on this path.
            PvxUtil.log(e.getMessage(), e);
            return false;
        }
        // Everything doApplyProp queued during this save goes out in one event, with the list
        // itself under the same key in the properties.
        if(!propertyChange.isEmpty())
        {
        	Properties buildProps = new Properties();
    		buildProps.put("RESOURCE_PROPERTIES_CHANGED", propertyChange);
    		EventManager.handleEvent(true, "RESOURCE_PROPERTIES_CHANGED", "", buildProps);
        }
        // Cleared after each save, so the next save from this or any other page starts empty.
        propertyChange.clear();
   		if (!invalidResourceList.isEmpty()) 
        {
   			// Files whose changed key also appears as a tag in their text are offered to the
   			// rename wizard.
   			informUserOfChanges();
            
		}
		invalidResourceList.clear();
        return true;
    }

    protected static boolean saveAll() 
	{
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // The workspace root as the only resource makes every open editor eligible; this returns
        // false if the user cancels.
        return IDE.saveAllEditors(new IResource[]{workspaceRoot}, true);
	}

    private void informUserOfChanges() 
    {
        
        try {
            ResourcePropertyInfo[] infos = new ResourcePropertyInfo[invalidResourceList.size()];
            infos = invalidResourceList.toArray(infos);
            
            // The queued files feed the processor, the refactoring and the wizard together. An
            // interruption is ignored and any other failure only prints its trace, so performOk
            // still returns true.
            RefactoringProcessor processor = new RenamePropertyProcessor(infos);
            RenamePropertyRefactoring ref = new RenamePropertyRefactoring(processor);

            RenamePropertyWizard wizard = new RenamePropertyWizard(ref, infos);
            RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(
                    wizard);

            try {
                String titleForFailedChecks = ""; //$NON-NLS-1$
                op.run(getShell(), titleForFailedChecks);
            } catch (InterruptedException e) {
            }

        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    private void setTestFolderOnCompiledDir() 
    {
    	// An empty list gives null, which is stored as empty; otherwise [a, b] is stored as a;b;.
    	String value = getTestFolderList(fTestFoldersItems);
    	if(value == null)
    	{
    		value = "";
    	}
        IResource outputDir = (IResource) getElement();
        QualifiedName key = new QualifiedName(QUALIFIED_ID, 
				"P_TESTFOLDER_LIST");
        
        try 
        {
        	
			// The list is saved before the optional steps, so a failure while creating folders
			// does not lose it.
			outputDir.setPersistentProperty(key, value);
			// Every non-empty joined list ends in a semicolon, so only an empty list returns here.
			if(value.equals("") || value.indexOf(';') == -1)
			{
				return;
			}
			// split drops the trailing empty piece, so a;b; gives [a, b].
			String[] testFldrs = value.split(";");
			// Creation runs first, so the folders it makes also exist for the sync step, which
			// skips missing ones.
			if(isCreateRequired)
			{
				doCreateTestFolder(testFldrs);
			}
			if(isDirStructureRequired)
			{
				doSyncFolders(testFldrs);
			}

		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		
	}

	private void doSyncFolders(String[] testFldrs) 
	{
		int cnt = testFldrs.length;
		IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
		IResource outputDir = (IResource)getElement();
		IProject prj = outputDir.getProject();
		IPath pthToSourceDir = ProvideXBuilder.getSRCDIR(prj);
		for(int x=0; x < cnt;x++)
		{
			String nxt = testFldrs[x];
			// The location after = is dropped and the workspace path is resolved from the root.
			// For example, /Proj/test=C:/x syncs the project's source folder into /Proj/test;
			// entries whose folder does not exist are skipped.
			int indxDelm = nxt.indexOf(LINKED_DELIM);
			
			if(indxDelm > 0)
			{
				nxt = nxt.substring(0,indxDelm);
			}
			Path pth = new Path(nxt);
			
			IFolder outputFolder = rootContainer.getFolder(pth);
			
			if(outputFolder.exists())
			{
				 IResource srcFolder = prj.findMember(pthToSourceDir);		
				 PvxUtil.syncFolders(srcFolder, outputFolder);	
			}
		}
		
	}

	private void doCreateTestFolder(String[] testFldrs) throws CoreException 
	{
		int cnt = testFldrs.length;
		IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
		for(int x=0; x < cnt;x++)
		{
			String nxt = testFldrs[x];
			// A path=location entry becomes a linked folder at that location, allowed even when
			// the location is missing, and a plain path becomes an ordinary folder. Existing
			// folders are left alone. A CoreException, such as from a missing parent, ends the
			// loop and is caught by setTestFolderOnCompiledDir.
			int indxDelm = nxt.indexOf(LINKED_DELIM);
			if(indxDelm > 0)
			{
				Path actualLocation = new Path(nxt.substring(indxDelm+1));
				nxt = nxt.substring(0,indxDelm);
				Path pth = new Path(nxt);
				IFolder outputFolder = rootContainer.getFolder(pth);
				
				if(!outputFolder.exists())
				{
					outputFolder.createLink(actualLocation, IResource.ALLOW_MISSING_LOCAL, null);	
				}
				
			}
			else
			{
				Path pth = new Path(nxt);
				IFolder outputFolder = rootContainer.getFolder(pth);
				if(!outputFolder.exists())
				{
					outputFolder.create(true, true, null);
				}
			}
		}
		
	}

	public static String getTestFolderList(ArrayList testFolderItems)
	{
		String retVal = null;
		
		if (! ((testFolderItems == null) || testFolderItems.isEmpty()))
		{
			// Each item is followed by a semicolon, the last one included.
			StringBuffer buf = new StringBuffer();
			int nItems = testFolderItems.size();
			for(int x=0; x < nItems; x++)
			{
				buf.append(testFolderItems.get(x));
				buf.append(";");
			}
			
			retVal = buf.toString();
		}
		return retVal;
	}
    
    private String confirmBooleanValueChanged(IResource srcFile, String key, String val) 
    {
        String curVal = PvxUtil.getFileProperty(srcFile, key);
        if(curVal.equals(val))
        {
            val = "PROPERTY_NOT_SET";
        }
        return val;
    }
    
    private String confirmValueChanged(IResource srcFile, String key, String val) 
    {
        String curVal = PvxUtil.getFileProperty(srcFile, key);
        // The comparison is exact and case-sensitive, so abc against a stored ABC counts as a
        // change.
        if(curVal.equals(val))
        {
            val = "PROPERTY_NOT_SET";
        }
        return val;
    }
    
    /**
     * @param srcFile
     *            IResource Handle
     * @param key
     *            The Persistent Key
     * @param value
     *            The Persistent Key's value
     * @throws CoreException
     */
    public static void doApplyProp(IResource srcFile, String key, String value) throws CoreException 
    {
        // The marker means unchanged: nothing is written and no change record is queued.
        if(!value.equals("PROPERTY_NOT_SET"))
        {
            // Clearing the resource flag on a file first checks its header line. Data files and
            // [Pvxlnk] files return without storing anything, while [Pvxprg] or [Sbbprg] programs
            // need their password before the flag may change.
            if(key == "isResourcePreference" 
                    && srcFile instanceof IFile)
            {
            	boolean isRsr  = Boolean.parseBoolean(value);
            	if(!isRsr)
            	{
            		IFile fle = (IFile)srcFile;
            		String line = ProvideXBuilder.readFileHeader(fle);
	            	if(line != null)
	            	{
	            		if(ProvideXBuilder.isPvxDataFile(line)
	            				|| line.startsWith("[Pvxlnk]"))
	            		{
	            			return;
	            		}
	            		else if(line.startsWith("[Pvxprg]") || line.startsWith("[Sbbprg]"))
	            		{
            			
	            			InputStream in = fle.getContents();
	            			String pathToSrcFile = srcFile.getLocation().toOSString(); 
	            			try 
	            			{
	            				// A null password aborts with a message and stores nothing; a
	            				// returned password is saved as the file's passwordPreference
	            				// before the flag itself is written.
	            				String filePassword = ProvideXBuilder.queryForPassword(in, fle, pathToSrcFile);
	            				if(filePassword == null)
	            				{
	            					String msg = "The password for the ProvideX program "+fle.getName() +" was not entered.";
	            					msg +="The resource flag on this program cannot be changed without the correct password. Resources are not compiled";
	            					PvxUtil.showMessageDialogue("Is Resource will not be set on this file", msg);
	            					return;
	            				}
	            				else
	            				{
	            					srcFile.setPersistentProperty(new QualifiedName(
	            							ProvideXPropertyPage.QUALIFIED_ID, "passwordPreference"),
	            							filePassword);
	            				}
	            			} 
	            			catch (IOException e) 
	            			{
	            				// A read error is logged and the flag is still stored.
	            				PvxUtil.log(e.getMessage(), e);
	            			}
	            		}
		            }
            	}
            	
            }
            srcFile.setPersistentProperty(
                    new QualifiedName(QUALIFIED_ID, key), value);
            if(srcFile instanceof IFile)
            {
                IFile f = (IFile)srcFile;
                // The offset is where PvxtagResolver finds the key's tag in the file; a negative
                // value means none, so the file is not offered to the rename wizard.
                int offset = PvxtagResolver.getOffsetOfTag(f, key);
                ResourcePropertyInfo info = new ResourcePropertyInfo(key, value, f, offset);
                if(offset >= 0)
                {
                	invalidResourceList.add(info);
                }
                // Only the first changed key of each file in a save is queued here, because files
                // are matched by handle.
                if (!isInPropertyChangeList(f))
                {
                	propertyChange.add(info);
                }
            }
            
            
        }
    }
    private static boolean isInPropertyChangeList(IFile file) 
    {
		if(!propertyChange.isEmpty())
		{
			int cnt = propertyChange.size();
			for(int x=0; x < cnt;x++)
			{
				ResourcePropertyInfo info = propertyChange.get(x);
				// IFile handles are compared by reference, not with equals.
				if(info.getSourceFile() == file)
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public static boolean isInInvalidList(IFile srcFile) 
    {
        int count = invalidResourceList.size();
        for (int i = 0; i < count; i++) 
        {
            // Same reference comparison, over invalidResourceList.
            if(srcFile == invalidResourceList.get(i).getSourceFile())
            {
                return true;
            }
            
        }
        return false;
    }

    /**
     * @param srcFile
     *            The IResource Handle
     * @param ownerval
     *            The Owner String, for the ProvideX Program
     * @param flagval
     *            The Compiler Option Flags, for the ProvideX Program
     * @param passwordval
     *            The Password, for the ProvideX Program
     * @param isResource
     *            States whether the file is a Provide Resource
     * @param builderval
     *            The Path to ProvideX Exe for the ProvideX Program
     * @throws CoreException
     * 
     * Save the values specifiedd into the defined Provide keys defined above
     */
	public static void doApplyProps(IResource srcFile, String ownerval,
			String flagval, String passwordval, String isResource,
			String builderval, String isLineNumbsRequired,
			String outputName) throws CoreException 

    {
        // The password is applied before the resource flag, so a password entered at the
        // resource-flag prompt replaces the value just written.
        doApplyProp(srcFile, "ownerCodePreference", ownerval);
        doApplyProp(srcFile, "ownerFlagsPreference", flagval);
        doApplyProp(srcFile, "passwordPreference", passwordval);
        doApplyProp(srcFile, "isResourcePreference", isResource);
		doApplyProp(srcFile,
				"isLineNumbersRequiredPreference",
				isLineNumbsRequired);

		// Only a null builder, not the unchanged marker, is resolved here: from the project's
		// pathPreference, then from the plugin preference; a project goes straight to the
		// preference store.
		if (builderval == null) {
			if (srcFile instanceof IProject) {
				builderval = ProvideXOOADPlugin.getPvxPluginInstance()
						.getPreferenceStore().getString(
								"pathPreference");
        }
            else 
            {
                QualifiedName name = new QualifiedName(
                        ProvideXPropertyPage.QUALIFIED_ID, 
                        "pathPreference");
                builderval = srcFile.getProject().getPersistentProperty(name);
                if (builderval == null) 
                {
                    builderval = ProvideXOOADPlugin.getPvxPluginInstance()
                            .getPreferenceStore().getString(
                                    "pathPreference");
                }
            }
        }//if builderval == null

        // The builder value still passes through doApplyProp, which skips the unchanged marker.
        if (builderval != null) 
        {
            doApplyProp(srcFile, "pathPreference", builderval);
        }

        // A blank name is skipped here; the marker that scanFolder passes is skipped by
        // doApplyProp.
        if ((outputName != null) && (!outputName.trim().equals(""))) 
        {
            doApplyProp(srcFile, "P_OUTPUT_FILE_NAME", outputName);
        }
        
        // Marking a resource removes problem markers from that resource alone, at depth zero,
        // since resources are not compiled.
        if ((!isResource.equals("PROPERTY_NOT_SET")) 
                && (Boolean.parseBoolean(isResource)))
        {
            srcFile.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
        }
    }

    public static void scanFolder(IFolder srcFolder, String ownerval,
			String flagval, String passwordval, String isResource,
			String builderval, String isLineNumbsReq, String outputName) 
    {
        try {
            IResource[] resources = srcFolder.members();
            int numbFiles = resources.length;
            for (int x = 0; x < numbFiles; x++) {

                IResource srcFile = resources[x];
                // Members flagged isPvxDataPreference get only the resource flag and builder; all
                // others get every value. Subfolders receive the values and are then scanned, so
                // the whole tree is updated. A CoreException is logged and ends the scan of that
                // folder's remaining members.
                String isPvxData = PvxUtil.getFileProperty(srcFile,
                        "isPvxDataPreference");
                boolean isDataFile = Boolean.parseBoolean(isPvxData);
                if (isDataFile) {

                    // dont add owner code or compile flags to data files
					doApplyProps(srcFile, "PROPERTY_NOT_SET",
							"PROPERTY_NOT_SET", "PROPERTY_NOT_SET",
							isResource, builderval, "PROPERTY_NOT_SET",
					        outputName);
                } else {

					doApplyProps(srcFile, ownerval, flagval, passwordval,
							isResource, builderval, isLineNumbsReq, outputName);
				}
                if (srcFile instanceof IFolder) {
					scanFolder((IFolder) srcFile, ownerval, flagval,
							passwordval, isResource, builderval,
							isLineNumbsReq, outputName);
				}
			}
        } catch (CoreException e) {
            PvxUtil.log(e.getMessage(), e);
        }
    }

	/**
	 * @return The Default Owner String
	 */
    protected String getDefaultOwner() 
    {
		return getDefaultValue("ownerCodePreference",
				(IResource) getElement());
    }

    /**
     * @return The Default Option Compiler Flags
     */
    protected String getDefaultOwnerFlags() 
    {
		return getDefaultValue("ownerFlagsPreference",
				(IResource) getElement());
    }

    /**
     * @return The Default Password for the selected ProvideX file
     */
    protected String getDefaultPassword() 
    {
		return getDefaultValue("passwordPreference",
				(IResource) getElement());
    }

    /**
     * @return The Default Path to the ProvideX Executable
     */
    protected String getDefaultBuilder() 
    {
    	return getDefaultValue("pathPreference",
				(IResource) getElement());
    }

    /**
     * Looks the property up on the parent containers, falling back to the
     * plugin preference store at the project or workspace root.
     * 
     * @param prop
     *            The property key
     * @param resr
     *            The resource whose default is wanted
     * @return The inherited default value
     */
    public static String getDefaultValue(String prop, IResource resr) 
    {
        String defVal = "";
        if (resr != null) 
        {
            IContainer parnt;
            // Trace for /P/src/a/b.pxp: read from /P/src/a; if unset, recurse from that folder,
            // whose parent /P/src is the source directory, so /P is read next; if still unset, /P
            // is a project and the preference store answers. A project reads its own property
            // first.
            if (resr instanceof IProject) 
            {
                parnt = (IContainer) resr;
            } 
            else 
            {
                parnt = resr.getParent();
                if (ProvideXBuilder.isSourceDirectory(parnt)) 
                {
                    parnt = parnt.getParent();
                }
            }
            try 
            {
                defVal = parnt.getPersistentProperty(
                        new QualifiedName(QUALIFIED_ID, prop));
            } 
            catch (CoreException e) 
            {
            	// A read failure leaves defVal as the initial empty string, so no fallback runs.
            	PvxUtil.log(e.getMessage(), e);
            }
            
            if (defVal == null) 
            {
                if ((parnt instanceof IProject)
                        || (parnt instanceof IWorkspaceRoot)) 
                {

                    IPreferenceStore store = ProvideXOOADPlugin
                            .getPvxPluginInstance().getPreferenceStore();
                    defVal = store.getString(prop);
                } 
                else 
                {

                    defVal = getDefaultValue(prop, parnt);
                }
            }
        }
        return defVal;
    }

    /*
     * Method: doSetTextStates Parameter: isResource
     * 
     * Enable the compile related fields only when the file is not a resource
     */
    private void doSetTextStates(boolean isResource) 
    {
        // Compile-related fields are disabled for resources; the resource box itself and the
        // user-defined rows stay enabled.
        builderText.setEnabled(!isResource);
        ownerText.setEnabled(!isResource);
        flagsText.setEnabled(!isResource);
        passwordText.setEnabled(!isResource);
        isLineNumbRequiredCheckBox.setEnabled(!isResource);
        outputFileNameText.setEnabled(!isResource);
    }
    
    private void loadHistoryCombo() 
	{
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		String outHistory = store.getString(OUTPUT_HISTORY);
		// An empty history returns before the combo is cleared, so it keeps its items;
		// performDefaults clears the combo itself.
		if(outHistory == null || outHistory.trim().equals(""))
		{
			return;
		}
		String[] hist = outHistory.split(",");
		int count = hist.length;
		fhistoryCombo.clearSelection();
		fhistoryCombo.removeAll();
		for(int x=0; x < count;x++)
		{
			fhistoryCombo.add(hist[x]);
		}
		if(fhistoryCombo.getItemCount() > 0)
		{
			// Selects the newest entry so Add works without picking one first.
			fhistoryCombo.select(0);
		}
	}

}
