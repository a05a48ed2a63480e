/*
 * Collects the compiler path, password, owner code, owner flags, output file name and a
 * line-number flag for a new ProvideX program. The fields start from plugin preferences and are
 * later refilled from the target container's project properties through setFields, which the
 * file-creation page calls while it validates. Page completeness comes from two checks: the
 * validity of the last browsed executable, held in isValidExe, and the output-name modify
 * listener. The browse handler re-fires that listener so the two checks combine. When the file is
 * created, resolvePvxVariables substitutes the current field values into the header template's
 * ${...} placeholders.
 */
package com.elderix.ooadide.wizards.programs;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.templates.NewLineResolver;
import com.elderix.ooadide.editors.templates.TemplateEditorUI;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.eventmanager.ResourceManager;
import com.elderix.ooadide.properties.ProvideXPropertyPage;
import com.elderix.ooadide.util.RunUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Page of the New File Wizard that
 * allows the user to specify the program properties.
 * 
 */
public class PvxNewProgramPropertiesWizardPage extends WizardPage {

    
   
    //data members used to create the project properties fields
    private static final String OUTPUT_FILE_TITLE = "Output file &name:";	
    /**
     * Field labels; the compiler, password, owner and flags labels are public.
     */
    public static final String PROJECT_DEF_PVX_EXE = "Compiler:";
    public static final String PROJECT_PASSWORD = "Password:";
    public static final String PROJECT_OWNER = "Owner:";
    public static final String PROJECT_OWNER_FLAGS = "Flags:";
    
    /**
     * Package-private; both browse handlers compare the event source against this button.
     */
    Button compilerBrowseButton;
    private Button isLineNumbRequiredCheckBox;
    private Text projectPasswordField;
    private Text projectCompilerField;
    private Text projectOwnerField;
    private Text projectOwnerFlagsField ;
    /**
     * Filled through setOutputFileName. Its modify listener validates the name every time the text
     * changes.
     */
    protected Text outputFileNameText;
    // Whether the last browsed executable is valid; true until one is browsed.
    private boolean isValidExe = true;
    
    /**
     * Companion file-creation page, kept here only so callers can read it back through the getter.
     */
    private PvxWizardNewFileCreatePage fileCreatePage;

    /* Width hint used for the text input widgets.
     */
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    
    /**
     * Creates the program properties wizard page.
     *
     */
    public PvxNewProgramPropertiesWizardPage(ISelection selection) {
        // The page starts incomplete; createControl then sets completeness from validatePage.
        super("ProvideXNewPage");
        setTitle("New ProvideX Program");
        setPageComplete(false);
        setDescription("Specify properties for the new ProvideX program");
        //confirm JavX is running
        EventManager.confirmJavXIsRunning();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        // validatePage returns true here, so the page counts as complete until the output-name
        // listener or the browse handler marks it otherwise.
        Composite composite = createProjectPasswordGroup(parent);
        setPageComplete(validatePage());
        // Show description on opening
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
     

    }

    /**
     * Returns if the param 
     * line numbers required are foreced or not
     *
     * @return genrates line numbers
     */
    public boolean isLineNoReq() {
        // Only valid after createControl has built the checkbox. resolvePvxVariables reads it for
        // the ${pvx_linenumbsreq} value.
        return isLineNumbRequiredCheckBox.getSelection();
    }


    /**
     * Creates the project password specification widgets.
     *
     * @param parent the parent composite
     */
    protected final Composite createProjectPasswordGroup(Composite parent) {
        // These preference keys are the same ones setFields later reads as resource properties, so
        // the values here are only the initial defaults.
        IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
    	String curPassword =  store.getString("passwordPreference");
    	String curOwner = store.getString("ownerCodePreference");
    	String curFlags = store.getString("ownerFlagsPreference");
    	String curCompiler = store.getString("pathPreference");
  
       //create page control
    	Composite composite = new Composite(parent, SWT.NULL);
        composite.setFont(parent.getFont());
        // Must run before setButtonLayoutData below, which converts dialog units using the font
        // metrics computed here.
        initializeDialogUnits(parent);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            composite, "org.eclipse.ui.ide.new_project_wizard_page_context");
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // project group
        Group projectGroup = new Group(composite, SWT.NONE);
        Font font = composite.getFont();
        projectGroup.setFont(font);
        projectGroup.setText("Properties"); //$NON-NLS-1$
        GridLayout layout = new GridLayout();
        // Three columns: label, field and browse button on the compiler row; on the other rows the
        // field spans the last two columns.
        layout.numColumns = 3;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // compiler specification widgets
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        // This one GridData instance is reused as layout data by every label in the group.
        labelData.horizontalSpan = 1;
        Label compilerLabel = new Label(projectGroup, SWT.NONE);
        compilerLabel.setText(PROJECT_DEF_PVX_EXE);
        compilerLabel.setFont(composite.getFont());
        compilerLabel.setAlignment(SWT.RIGHT);
        compilerLabel.setLayoutData(labelData);

        // The compiler field spans a single column so the browse button can take the third.
        GridData fieldData = new GridData(GridData.FILL_HORIZONTAL);
        fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
        fieldData.horizontalSpan = 1;
        projectCompilerField = new Text(projectGroup, SWT.BORDER);
        projectCompilerField.setLayoutData(fieldData);
        projectCompilerField.setFont(composite.getFont());
        projectCompilerField.setText(curCompiler);
        
        
        GridData btnData = new GridData(GridData.FILL_HORIZONTAL);
        btnData.horizontalSpan = 1;
        compilerBrowseButton = new Button(projectGroup, SWT.PUSH);
        compilerBrowseButton.setText("B&rowse...");
        // The handler acts only when the event source is compilerBrowseButton.
        compilerBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	PvxNewProgramPropertiesWizardPage.this.handleFileLocationBrowseButtonPressed(event);
            }
        });
        compilerBrowseButton.setLayoutData(btnData);
        compilerBrowseButton.setFont(font);

        // Assigns new layout data sized from dialog units, replacing the btnData set just above.
        setButtonLayoutData(compilerBrowseButton);

        // Password specification widgets
        Label passwordLabel = new Label(projectGroup, SWT.NONE);
        passwordLabel.setLayoutData(labelData);
        passwordLabel.setText(PROJECT_PASSWORD);
        passwordLabel.setFont(composite.getFont());
        passwordLabel.setAlignment(SWT.RIGHT);

        
        // This span-2 GridData is shared by the password, owner, flags and output-name fields.
        fieldData = new GridData(GridData.FILL_HORIZONTAL);
        fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
        fieldData.horizontalSpan = 2;
        projectPasswordField = new Text(projectGroup, SWT.BORDER);
        projectPasswordField.setLayoutData(fieldData);
        projectPasswordField.setFont(composite.getFont());
        // Created without SWT.PASSWORD, so the value is shown as plain text.
        projectPasswordField.setText(curPassword);
        
        // Owner specification widgets
        Label projectOwnerLabel = new Label(projectGroup, SWT.NONE);
        projectOwnerLabel.setLayoutData(labelData);
        projectOwnerLabel.setText( PROJECT_OWNER);
        projectOwnerLabel.setFont(composite.getFont());
        projectOwnerLabel.setAlignment(SWT.RIGHT);

        
        projectOwnerField = new Text(projectGroup, SWT.BORDER);
        projectOwnerField.setLayoutData(fieldData);
        projectOwnerField.setFont(parent.getFont());
        projectOwnerField.setText(curOwner);
        
        // Owner flag specification widgets
        Label projectFlagLabel = new Label(projectGroup, SWT.NONE);
        projectFlagLabel.setLayoutData(labelData);
        projectFlagLabel.setText( PROJECT_OWNER_FLAGS);
        projectFlagLabel.setFont(composite.getFont());
        projectFlagLabel.setAlignment(SWT.RIGHT);

        
        projectOwnerFlagsField = new Text(projectGroup, SWT.BORDER);
        projectOwnerFlagsField.setLayoutData(fieldData);
        projectOwnerFlagsField.setFont(composite.getFont());
        projectOwnerFlagsField.setText(curFlags);
      
  
       // Output file name name specification widgets
        Label outputNameLabel = new Label(projectGroup, SWT.NONE);
        outputNameLabel.setLayoutData(labelData);
        outputNameLabel.setText(OUTPUT_FILE_TITLE);
        outputNameLabel.setFont(composite.getFont());
        outputNameLabel.setAlignment(SWT.RIGHT);

        outputFileNameText = new Text(projectGroup, SWT.BORDER);
        outputFileNameText.setLayoutData(fieldData);
        outputFileNameText.setFont(composite.getFont());
        // The modify listener is attached after this call, so the initial empty text raises no
        // error.
        outputFileNameText.setText(""); //$NON-NLS-1$ 
        outputFileNameText.addModifyListener(new  ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Example: "prog.txt" passes; "src/prog" fails on '/', and "   " fails because it
				// is blank after trimming.
				String outputFileName = outputFileNameText.getText();
				
				// A blank name, or any name containing '/', ';' or '\', is flagged and makes the page
				// incomplete. A valid name leaves the page as the last browsed executable left it.
				if(outputFileName.trim().equals("") || 
						outputFileName.contains("/") ||
					outputFileName.contains(";") ||
					outputFileName.contains("\\") ){
					setErrorMessage("Output file name is not valid");
					setPageComplete(false);
				
				}else {
					// The message quotes the compiler field's current text, which may differ from
					// the file that was browsed if it was edited afterwards.
					setErrorMessage(isValidExe ? null
							: projectCompilerField.getText() + " is not a valid ProvideX Executable");
					setPageComplete(isValidExe);
					
				}
			}});
        
        
        
      
        //force line check box
         isLineNumbRequiredCheckBox = new Button(projectGroup, SWT.CHECK);
         // Spans two of the three columns.
         isLineNumbRequiredCheckBox.setText("&Output program requires line numbers");

         GridData gd = new GridData();
         gd.horizontalSpan = 2;
         isLineNumbRequiredCheckBox.setLayoutData(gd);
    
        // The checkbox always starts unchecked; it is not read from preferences.
        String curValue = "false";
        isLineNumbRequiredCheckBox.setSelection(Boolean.parseBoolean(curValue));
       
        
       return composite;
    }

    /*
     * Opens a file browse dialog and sets the selected file's 
     * full path in the compiler field
     */
    void handleFileLocationBrowseButtonPressed(SelectionEvent event) {
        // No file filter is set. open() returns null when the user cancels, and then nothing
        // changes.
        FileDialog dialog = new FileDialog(getShell());
        String selectedFile = dialog.open();
        if (selectedFile != null) {
            if (event.getSource() == compilerBrowseButton) {
            	// Stored in a field so that later output-name modify events can reuse the result.
            	isValidExe = RunUtil.validateExecutable(selectedFile);
            	 
                if(isValidExe){
                	setErrorMessage(null);
                	
                }else{
                	String errMsg = selectedFile + " is not a valid ProvideX Executable";
                	setErrorMessage(errMsg);
                }
                
            	projectCompilerField.setText(selectedFile);
            	// Only a browsed executable is checked. Text typed into the compiler field is never
            	// re-validated. A valid executable has the output name checked again, so an invalid
            	// name keeps its message and the page incomplete.
            	super.setPageComplete(isValidExe);
            	// A synthetic Modify event runs the output-name listener, which sets the final
            	// message and completeness.
            	if(isValidExe)outputFileNameText.notifyListeners(SWT.Modify, new Event());
            }
        }
    }

    /**
     *  Opens a directory dialog allowing the user
     *  to pick a location for this project.
     *  
     * @param event the origin of the notification
     */
    void handleLocationBrowseButtonPressed(SelectionEvent event) {
        // The chosen directory is written to the compiler field only when the event came from
        // compilerBrowseButton.
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setMessage("Select the project contents directory.");

        String selectedDirectory = dialog.open();
        if (selectedDirectory != null) {
            if (event.getSource() == compilerBrowseButton) { 
             	projectCompilerField.setText(selectedDirectory);
            }
        }
    }

    /**
     * Clears both messages and returns true; the real checks live in the output-name listener and
     * the browse handler.
     */
    protected boolean validatePage() {
        setErrorMessage(null);
        setMessage(null);

        return true;
    }

    public String getProjectBuilder() {
    	// These getters trim their text. getOutputFileName does not.
    	return projectCompilerField.getText().trim();
    }

    public String getProjectPassword() {
    	return projectPasswordField.getText().trim();
    }
    
    public String getProjectOwnerFlags() {
    	return  projectOwnerFlagsField.getText().trim();
    }
    

    public String getProjectOwnerCode() {
    	return projectOwnerField.getText().trim();
    }
   
    /** 
     * Returns this wizard page
     *
     * @return this properties page
     */
    public IWizardPage getWizardPage() {
    	// Returns this page itself.
    	return this;
    }
    
    public void setOutputFileName(String fleName){
    	// Before createControl the name is dropped. Afterwards setText fires the output-name
    	// listener, so the name is validated.
    	if(outputFileNameText!=null)outputFileNameText.setText(fleName);
    }
      

	public String getOutputFileName(){
		// Returns "" when the controls do not exist yet.
		if(outputFileNameText!=null){
			return outputFileNameText.getText();
		}
		return "";
	}
	
	public void setFileCreatePage(PvxWizardNewFileCreatePage fileCreatePage) {
		this.fileCreatePage = fileCreatePage;
	}

	public PvxWizardNewFileCreatePage getFileCreatePage() {
		return fileCreatePage;
	}


	/**
	 * If the containerPath matches an existing resource,
	 *  the components are filled with its properties,
	 *  taken from the project when the resource is a
	 *  source directory. 
	 *  
	 * @param containerPath
	 * @param fleName
	 */
	public void setFields(IPath containerPath, String fleName) {
		
	
    	// Setting the name first fires the output-name validation even when no matching resource
    	// is found below.
    	setOutputFileName(fleName);
       
        //a source directory uses its project's properties
    	IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
        if(resource!=null){
        	// For a source directory, the properties come from its enclosing project.
        	if(ProvideXBuilder.isSourceDirectory(resource)){
        		resource = resource.getProject();
        	}
        	
        	//set password
        	String password = ResourceManager.getProperty(resource, "passwordPreference");
        	// Each of the four keys falls back to the property page's default value when the
        	// resource has none.
        	if(password==null)password = ProvideXPropertyPage.getDefaultValue("passwordPreference", resource);
        	
        	//set owner code
        	String ownerCode = ResourceManager.getProperty(resource, "ownerCodePreference");
        	if(ownerCode==null)ownerCode = ProvideXPropertyPage.getDefaultValue("ownerCodePreference", resource);
        	
        	//set owner flags
        	String ownerFlags = ResourceManager.getProperty(resource, "ownerFlagsPreference");
        	if(ownerFlags==null)ownerFlags = ProvideXPropertyPage.getDefaultValue("ownerFlagsPreference", resource);
        	
        	//set compiler
        	String exe = ResourceManager.getProperty(resource, "pathPreference");
        	if(exe==null)exe = ProvideXPropertyPage.getDefaultValue("pathPreference", resource);
            
        	// The four fields are created together in createProjectPasswordGroup, so checking one
        	// for null covers all of them.
        	if(projectCompilerField!=null){
        		projectCompilerField.setText(confirmNotNull(exe));
        		projectOwnerField.setText(confirmNotNull(ownerCode));
        		projectOwnerFlagsField.setText(confirmNotNull(ownerFlags));
        		projectPasswordField.setText(confirmNotNull(password));
        	}
        }
	}
	
	private String confirmNotNull(String value){
		// Turns a missing value into empty text, because Text.setText does not accept null.
		if(value ==null)return "";
		return value;
	}

	/**
	 * Get an initial header pattern
	 * 
	 * @return the {@link TemplateEditorUI} resolved
	 * header pattern, or null if there is none.
	 */
	protected String getHeaderTemplatePattern() {
		// Looks up the header template by its id. When there is no data or no template, the method
		// returns null and the caller falls back to default contents.
		TemplateStore store = TemplateEditorUI.getDefault().getTemplateStore();
		TemplatePersistenceData tempData = store.getTemplateData("com.elderix.ooadide.editors.templates.headertemplate");
		if(tempData!=null){
			Template template = tempData.getTemplate();
			if(template!=null){
				String pattern = template.getPattern();
				pattern = resolvePvxVariables(pattern);
				return pattern;
			}
			
		}
		return null;
	}

	/**
	 * Reads the fields at call time, so the header reflects whatever the page shows when the file
	 * is created.
	 */
	public String resolvePvxVariables(String pattern) {
		// get the $variables that we care about
		String password = getProjectPassword();
		String ownerCode = getProjectOwnerCode();
		String ownerFlags = getProjectOwnerFlags();
		String forceLineNo = Boolean.toString(isLineNoReq());
		String outputName = getOutputFileName();
		
		// set the time and date string
		Calendar cal = Calendar.getInstance();
		// Pattern: four-digit year, month and day, then week of year, then 12-hour time with the
		// AM/PM marker and time-zone name.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy.MM.dd ww 'at' hh:mm:ss a zzz");

		Date dte = cal.getTime();
		String date = formatter.format(dte);
		// The author is the operating-system user name of the running JVM.
		String author = System.getProperty("user.name");
		// ${time} is replaced with empty text; the date string already carries the time.
		String time = "";

		// replace table values

		pattern = replaceAllWords(pattern, "${date}", date);
		pattern = replaceAllWords(pattern, "${user}", author);
		pattern = replaceAllWords(pattern, "${time}", time);

		pattern = replaceAllWords(pattern, "${pvx_password}",
				password);
		pattern = replaceAllWords(pattern, "${pvx_owner}",
				ownerCode);
		pattern = replaceAllWords(pattern, "${pvx_flags}",
				ownerFlags);
		pattern = replaceAllWords(pattern, "${pvx_linenumbsreq}",
				forceLineNo);
		pattern = replaceAllWords(pattern, "${pvx_outputfile}",
				outputName);

		// replace all line delimiters
		pattern = replaceAllLineDelims(pattern);
		return pattern;
	}

	static String replaceAllLineDelims(String original) {

		String find = "${pvx_newline}";
		String systemDelimiter = NewLineResolver.getSystemDelimiter();
		// Replaces every occurrence as plain text.
		return original.replace(find, systemDelimiter);

	}

	static String replaceAllWords(String original, String find,
			String replacement) {
		// A null replacement becomes empty text, so the placeholder is removed instead of causing
		// a failure.
		if (replacement == null)
			replacement = "";
		return original.replace(find, replacement);
	}

}
