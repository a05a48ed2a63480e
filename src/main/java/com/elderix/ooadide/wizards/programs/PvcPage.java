/*
 * Wizard page that collects a ProvideX class definition: a class name, a UNIQUE flag, optional
 * CREATE and DELETE routines each with a REQUIRED flag, and a list of superclass files for LIKE.
 * createControl adds these widgets below the group built by the inherited
 * createProjectPasswordGroup. The Add button fills fListModelItems, which is both the table's
 * input and the source of the @LIKE tag lines and LIKE directives. getHeaderTemplatePattern
 * appends the class block built from DEFAULT_CLASS_PATTERN to the inherited header, so the widgets
 * must exist before a header is requested.
 */
package com.elderix.ooadide.wizards.programs;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.templates.TemplateEditorUI;
import com.elderix.ooadide.util.PixelConverter;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PvcPage extends PvxNewProgramPropertiesWizardPage {
	
	private Button isOnCreate;
	private Button isOnCreateRequired;
	private Button isOnDelete;
	private Button isOnDeleteRequired;
	private Button isUnique;
	
	/**
	 * Handled by the shared fListener, which compares the event source with this button.
	 */
	protected Button fClassSelectionBtn;

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 * Every ${...} token except ${pvx_newline} is replaced in getDefClassPattern; unselected
	 * options are replaced by empty strings, which leaves extra spaces on the DEF CLASS line.
	 */
	private static final String DEFAULT_CLASS_PATTERN = 
		"${like_list_tag} ${pvx_newline}" +
		"DEF CLASS ${pvx_classname} " + 
		"${unique} " +
		"${create} " +
		"${create_required} " +
		"${delete} " +
		"${delete_required} " +
		"${pvx_newline}" +
		"${like_list_directive} ${pvx_newline}${pvx_newline}" +
	    "END DEF${pvx_newline}" +
		"${pvx_newline}" +
		"${oncreate_rtn}" +
		"${ondelete_rtn}" +
		"${pvx_newline}";
	
	Label defClassLabel;
	private Text classNameField;
	private StructuredViewer fParentClassViewer;

	/**
	 * Holds one entry per chosen superclass file, in the order chosen; this list object is also
	 * the table viewer's input.
	 */
	ArrayList<IFile> fListModelItems = new ArrayList<IFile>();
	
	String likeList; 
	
	private class WidgetListener implements ModifyListener, SelectionListener {
		public void modifyText(ModifyEvent e) {
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
		/**
		 * Events from any other widget are ignored.
		 */
		public void widgetSelected(SelectionEvent e) {
			Object source= e.getSource();
			if (source == fClassSelectionBtn) {
				// The chooser starts at the workspace root unless the new file's container path
				// resolves to an existing resource.
				IPath cPth = getFileCreatePage().getContainerFullPath();
				IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
				IContainer container = rootContainer;
				IResource newFilesContainer = rootContainer.findMember(cPth);
				// If the container is a project it is used as the project; otherwise its owning
				// project is used.
				if(newFilesContainer != null && newFilesContainer.exists()) {
					IProject project;
					if (newFilesContainer instanceof IProject) {
						project = (IProject)newFilesContainer;
					} else {
						project = newFilesContainer.getProject();
					}
					
					// The chooser moves to the project's source folder only when getSRCDIR returns
					// a path and that folder exists; otherwise it stays at the root.
					IPath srcDir = ProvideXBuilder.getSRCDIR( project );
					if (srcDir != null) {
						IContainer poss = project.getFolder( srcDir );
						if (poss != null && poss.exists()) {
							container = poss;
						}
					}
				}
				
				IResource res = PvxUtil.createChooseResourceDial(
					container, null, getShell(),
					"Choose Superclass", "Choose a class file to add to LIKEs", IResource.FILE);
				
				// A null result from the chooser leaves the list unchanged.
				if( res == null ) return;
				
				// Only files are added, and there is no duplicate check, so choosing the same file
				// twice lists it twice; refresh re-reads the shared list through
				// ItemContentProvider.
				if( res instanceof IFile) {
					fListModelItems.add( (IFile) res );
					fParentClassViewer.refresh();
				}
				
			} 
		}
	}

	private WidgetListener fListener= new WidgetListener();


	
	public PvcPage(ISelection selection) {
		super(selection);
		setTitle("New ProvideX Class file");
		// The page stays incomplete until createControl has built its widgets.
		setPageComplete( false );
		setDescription("Specify properties for the new ProvideX class file. I.E. DEF CLASS ");
	}
		
	public void createControl(Composite parent) {
		Composite composite = createProjectPasswordGroup(parent);
		createDefClassGroup(composite);
		// Completion is allowed only here, after the widgets that getDefClassPattern reads have
		// been created.
		setPageComplete(true);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}
	
	private Group createDefClassGroup( Composite parent ) {
		Group composite = new Group(parent, SWT.NONE);

		Font font= parent.getFont();
		composite.setFont(font);
		composite.setText("Class Definition");
		
		initializeDialogUnits(parent);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//Label
		defClassLabel = new Label(composite, SWT.NONE);
		defClassLabel.setText("DEF CLASS (name)");
		
		//text field
		GridData fieldData = new GridData(GridData.FILL_HORIZONTAL);
		fieldData.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fieldData.horizontalSpan = 1;
		
		classNameField= new Text(composite, SWT.BORDER);
		classNameField.setLayoutData(fieldData);
		classNameField.setFont(parent.getFont());

		String curValue = "";
		classNameField.setText(curValue != null ? curValue : "");
		
		//checkboxes
		isOnCreate = new Button(composite, SWT.CHECK);
		isOnCreate.setText("On &Create");
		// With "false" every checkbox starts unchecked, so both Required boxes start disabled
		// through the setEnabled calls below.
		curValue = "false";
		isOnCreate.setSelection(Boolean.parseBoolean(curValue));
		
		//checkboxes
		isOnCreateRequired = new Button(composite, SWT.CHECK);
		isOnCreateRequired.setText("Required");
		isOnCreateRequired.setSelection(Boolean.parseBoolean(curValue));
		
		
		//checkboxes
		isOnDelete = new Button(composite, SWT.CHECK);
		isOnDelete.setText("On &Delete");
		isOnDelete.setSelection(Boolean.parseBoolean(curValue));
		
		
		//checkboxes
		isOnDeleteRequired = new Button(composite, SWT.CHECK);
		isOnDeleteRequired.setText("Required");
		isOnDeleteRequired.setSelection(Boolean.parseBoolean(curValue));
		
		
		//checkbox
		GridData uniqueData = new GridData(GridData.FILL_HORIZONTAL);
		uniqueData.horizontalSpan = 2;
		isUnique = new Button(composite, SWT.CHECK);
		isUnique.setLayoutData(uniqueData);
		isUnique.setText("Unique (Singleton)");
		isUnique.setSelection(Boolean.parseBoolean(curValue));
		
		// Each Required box is usable only while its On Create or On Delete box is checked; the
		// listeners below keep this rule after each click.
		isOnCreateRequired.setEnabled(isOnCreate.getSelection());
		isOnDeleteRequired.setEnabled(isOnDelete.getSelection());
		
		isOnCreate.addSelectionListener( new SelectionListener(){

			public void widgetDefaultSelected( SelectionEvent event ) {
			}

			public void widgetSelected( SelectionEvent event ) {
				isOnCreateRequired.setEnabled(isOnCreate.getSelection());
			}
			
		});
		isOnDelete.addSelectionListener( new SelectionListener(){

			public void widgetDefaultSelected( SelectionEvent event ) {
			}

			public void widgetSelected( SelectionEvent event ) {
				isOnDeleteRequired.setEnabled(isOnDelete.getSelection());
			}
			
		});
		
		// Fill in the class name with the file name without its extension
		outputFileNameText.addModifyListener( new ModifyListener(){

			// The class name follows the output file name up to its first dot: "Order.pvc" gives
			// "Order" and "a.b.pvc" gives "a". A name with no dot, or one that starts with a dot
			// (index 0), leaves the class name unchanged.
			public void modifyText( ModifyEvent e ) {
				String outputFileName = outputFileNameText.getText();
				if(outputFileName != null) 
				{
					int posExt = outputFileName.indexOf( '.' );
					if(posExt > 0 )
					{
						classNameField.setText(outputFileName.substring(0, posExt));
					}
				}
			}
			
		});
		
		// Spans both columns of the class group and holds the Add button next to the superclass
		// table.
		Group likesComposite = new Group( composite, SWT.NONE );
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		
		likesComposite.setLayoutData( gd );
		
		GridLayout likesLayout = new GridLayout();
		likesLayout.numColumns = 2;
		likesComposite.setLayout( likesLayout );
		likesComposite.setFont( font );
		likesComposite.setText( "Super Classes (LIKE):" );
		
		
		fClassSelectionBtn= new Button(likesComposite, SWT.PUSH);
		fClassSelectionBtn.setText("&Add...");
		fClassSelectionBtn.addSelectionListener(fListener);


		PixelConverter pixelConverter = new PixelConverter( composite );
		
		// Single-selection table over fListModelItems, sized to about 10 character rows by 75
		// character columns.
		fParentClassViewer= new TableViewer( likesComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fParentClassViewer.setLabelProvider(new ItemLabelProvider());
		fParentClassViewer.setContentProvider(new ItemContentProvider());
		gd= new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gd.heightHint= pixelConverter.convertHeightInCharsToPixels(10);
		gd.widthHint= pixelConverter.convertWidthInCharsToPixels(75);
		fParentClassViewer.getControl().setLayoutData(gd);
		// The viewer keeps the list object itself, so adding to fListModelItems and calling
		// refresh is enough to show a new entry.
		fParentClassViewer.setInput(fListModelItems);
		
		return composite;
	}
	private final class ListItem {
	}
	private final class ItemLabelProvider extends LabelProvider implements IColorProvider {
		
		/**
		 * Each entry is shown with its toString() text; no colors are set.
		 */
		public String getText(Object element) {
			if (element == null)
				return null;
			
			return element.toString();
		}
		
		public Color getBackground(Object element) {
			return null;
		}
		
		public Color getForeground(Object element) {
			return null;
		}	
		
	}
	private static final class ItemContentProvider implements IStructuredContentProvider {
		
		/**
		 * Any input that is not an ArrayList yields null instead of an element array.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ArrayList) {
				return ((ArrayList) inputElement).toArray();
			}
			return null;
		}
		
		public void dispose() {
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}

	
	/**
	 * With both parts present, the class block is appended after the inherited header. If only one
	 * part is present, that part is returned alone, and if both are null the result is null.
	 */
	protected String getHeaderTemplatePattern() {
		String prgHeader = super.getHeaderTemplatePattern();
		String pvcHeader = getDefClassTemplatePattern();
		String pattern = prgHeader != null ? prgHeader : pvcHeader;
		if ( prgHeader != null && pvcHeader != null  ){
			pattern += pvcHeader;
		}

		return pattern;
	}
	
	protected String getDefClassTemplatePattern() {
		TemplateStore store = TemplateEditorUI.getDefault().getTemplateStore();
		TemplatePersistenceData tempData = store.getTemplateData( "com.elderix.ooadide.editors.templates.classdeftemplate" );
		
		// Only the presence of the stored class-definition template is checked; the returned text
		// always comes from DEFAULT_CLASS_PATTERN and the widget values.
		if(tempData != null) {
			Template template = tempData.getTemplate();
			if(template != null)
			{
				return getDefClassPattern();
			}
		}
		return null;
	}
	
	private String getDefClassPattern() { 
		String pattern = DEFAULT_CLASS_PATTERN;
		// The name is quoted for the DEF CLASS line: a field value of Order becomes "Order".
		String clzzName = "\"" + classNameField.getText() + "\"";
		pattern = replaceAllWords(pattern, "${pvx_classname}", clzzName);
		
		String uniqueVal = "";
		// Example: with Unique checked and On Create plus Required checked, the line reads DEF
		// CLASS "Order" UNIQUE  CREATE On_Create REQUIRED, followed by blank slots for the empty
		// delete placeholders.
		if(isUnique.getSelection()) {
			uniqueVal = "UNIQUE ";
		}
		pattern = replaceAllWords( pattern, "${unique}", uniqueVal);
		
		String createVal = "";
		String createRtnVal = "";
		String createRqVal = "";
		// Checking On Create fills three slots: the CREATE clause, an On_Create label with a
		// RETURN body at the end of the file, and REQUIRED only if its box is also checked.
		if(isOnCreate.getSelection()) {
			createVal = "CREATE On_Create";
			createRtnVal = "On_Create:${pvx_newline} ${pvx_newline}RETURN${pvx_newline}";
			if(isOnCreateRequired.getSelection()) createRqVal = "REQUIRED "; 
		}
		// Every placeholder is replaced even when its value is empty, so no ${create}-style token
		// is left in the result.
		pattern = replaceAllWords( pattern, "${create}", createVal );
		pattern = replaceAllWords( pattern, "${oncreate_rtn}", createRtnVal );
		pattern = replaceAllWords( pattern, "${create_required}", createRqVal );
		
		String deleteVal = "";
		String deleteRtnVal = "";
		String deleteRqVal = "";
		if(isOnDelete.getSelection()) {
			deleteVal = "DELETE On_Delete";
			deleteRtnVal = "On_Delete:${pvx_newline} ${pvx_newline}RETURN${pvx_newline}";
			if(isOnDeleteRequired.getSelection()) deleteRqVal = "REQUIRED "; 
		}
		pattern = replaceAllWords( pattern, "${delete}", deleteVal );
		pattern = replaceAllWords( pattern, "${ondelete_rtn}", deleteRtnVal );
		pattern = replaceAllWords( pattern, "${delete_required}", deleteRqVal );
		
		// Each superclass adds one tag line before DEF CLASS and one LIKE line inside the class
		// block; an empty list replaces both placeholders with empty strings.
		String likesTag = getLikeTag();
		pattern = replaceAllWords( pattern, "${like_list_tag}", likesTag );
		String likesDirective = getLikeDirective();
		pattern = replaceAllWords( pattern, "${like_list_directive}", likesDirective );
		// This call runs last so it also sees the ${pvx_newline} tokens carried by the routine
		// bodies and the LIKE lines inserted above.
		pattern = replaceAllLineDelims(pattern);
		return pattern;
	}

	private String getLikeTag() {								// for tags
		int numb = fListModelItems.size();
		StringBuffer buf = new StringBuffer();
		for(int x = 0; x < numb; x++) {
			IFile file = fListModelItems.get( x );
			// The portable form uses forward slashes whatever the platform.
			String pathToFile = file.getProjectRelativePath().toPortableString();
			buf.append("! ** @LIKE ");
			buf.append( pathToFile );
			buf.append("${pvx_newline}");
		}
		return buf.toString();
	}
	
	/**
	 * Only the file name is used here, not its path: src/Base.pvc yields LIKE "Base.pvc", followed
	 * by a newline token.
	 */
	private String getLikeDirective() {							// for directives
		int numb = fListModelItems.size();
		StringBuffer buf = new StringBuffer();
		for(int x = 0; x < numb; x++) {
			IFile file = fListModelItems.get( x );
			buf.append(" LIKE ");
			buf.append( "\"" + file.getName()+ "\"" );
			buf.append("${pvx_newline}");
		}
		return buf.toString();
	}
}
