/*
 * Builds a grid-style preference page of field editors for import conversion options: a default
 * source extension, whether files without an extension receive it, and line-number stripping
 * settings with a label prefix. The extension field uses a nested validating editor. Whenever that
 * editor reports a change, propertyChange reruns the page's validity check, so an invalid
 * extension keeps the page from being accepted.
 */
package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ImportOptionsPrefPage extends AbstractProvideXFieldEditorPrefPage implements IWorkbenchPreferencePage {
	
	public static final String ID = "com.elderix.ooadide.preferencepages.importconvert";
	
	BooleanFieldEditor isAllWaysAddToUnknown;
	BooleanFieldEditor suppressLet;
	BooleanFieldEditor lowCaseDir;
	BooleanFieldEditor lowCaseVariable;
	BooleanFieldEditor formatList;
	BooleanFieldEditor stripLineNo;
	BooleanFieldEditor useOrigNoRef;
	StringFieldEditor labelPrefixField;
	StringFieldEditor defaultSourceExtension;
	
	
	public ImportOptionsPrefPage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("Configure how imported ProvideX programs are converted to ASCII text files");
	}
	

	class DefaultExtEditor extends StringFieldEditor{

		public DefaultExtEditor(String defaultExtensionKey, String label,
				Composite fieldEditorParent) {
			super(defaultExtensionKey, label, fieldEditorParent);
			
		}
		
		@Override
		public boolean isValid() {
			// Only adds its own check on top of the inherited one; if the base check already
			// failed, that result and its message are returned untouched.
			boolean rVal = super.isValid();
			if(!rVal)return rVal;

			// extensions may not contain path or list separators
			String value = this.getStringValue();
			// Clears any earlier message first, so a value corrected from ".pvx" to "pvx"
			// validates without a stale error.
			setErrorMessage(null);
			// Dots and path or list separators are rejected: "pvx" passes, while ".pvx", "src/pvx"
			// and "pvx;txt" each make the field invalid.
			if(value.contains(".") || value.contains("/") || value.contains("\\") || value.contains(";")){
				String errMsg = "Invalid character in default extension field";
				setErrorMessage(errMsg);
				this.showErrorMessage(errMsg);
				rVal = false;
			}
			return rVal;
		}
		
	
	}
	
	public void createFieldEditors() {
		SpacerFieldEditor spacer = new SpacerFieldEditor(getFieldEditorParent());
		addField(spacer);
		defaultSourceExtension = new DefaultExtEditor("P_DEFAULT_IMPORT_SRCFILE_EXTENSION",
				"&Default source file extension(s)",
				getFieldEditorParent());
		addField(defaultSourceExtension);
		
		isAllWaysAddToUnknown = new BooleanFieldEditor(
				"IS_ADD_EXT_TO_ALL",
				"Add source file extension to files with no extension",
				getFieldEditorParent());
		addField(isAllWaysAddToUnknown);

		spacer = new SpacerFieldEditor(getFieldEditorParent());
		addField(spacer);
		
		LabelFieldEditor lineLblOpt = new LabelFieldEditor("Line number options:",
				getFieldEditorParent());
		addField(lineLblOpt);

		stripLineNo = new BooleanFieldEditor(
				"P_IMPORT_STRIP_LINE_NO",
				"Strip line numbers",
				getFieldEditorParent());
		addField(stripLineNo);
		labelPrefixField = new StringFieldEditor("P_IMPORT_STRIP_LINE_LABEL_PREFIX",
				"&Label prefix",
				getFieldEditorParent());
		addField(labelPrefixField);
		useOrigNoRef = new BooleanFieldEditor("P_IMPORT_STRIP_LINE_USE_ORIG_NO",
				"Use original line number references",
				getFieldEditorParent());
		addField(useOrigNoRef);
		// Runs after this page's editors are added, so anything the superclass adds is placed
		// below them.
		super.createFieldEditors();
	}
	
	
	public void init(IWorkbench workbench) {
	}

	
	public void propertyChange(PropertyChangeEvent event) {
		// checkState re-asks every field editor whether it is valid and updates the page's valid
		// flag, which is how the extension editor's isValid blocks the page.
		if(event.getSource() == defaultSourceExtension){
			checkState();
		}				
			
		super.propertyChange(event);
	}


	@Override
	public String getID() {
		return ID;
	}
	

}
