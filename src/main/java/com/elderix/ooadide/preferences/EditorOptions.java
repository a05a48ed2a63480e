/*
 * Preference page with a checkbox that turns code style checking on or off during builds, and a
 * text field naming the style checker. Toggling the checkbox enables or disables the text field.
 * Field values are loaded and stored by the FieldEditorPreferencePage machinery under keys from
 * PreferenceConstants.
 */
package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Preference page with general options for ProvideX development.
 */

public class EditorOptions extends AbstractProvideXFieldEditorPrefPage {
	private BooleanFieldEditor codeCheckr;
	private BooleanFieldEditor autoFormat;
	private PvxCodeCheckerFieldEditor codeCheckPrgField;
	
	private static final int TEXT_FIELD_WIDTH = 50;
	private static final String ID = "com.elderix.ooadide.preferencepages.editoroptions";
	
	class PvxCodeCheckerFieldEditor extends StringFieldEditor {

				public PvxCodeCheckerFieldEditor(String name, String labelText,
						Composite parent) {
					super(name, labelText, parent);
				}				
			}

	public EditorOptions() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("General options for ProvideX development");
		
	}


	/**
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		// Both fields are added before super.createFieldEditors, so any fields the base class adds
		// come after them.
		codeCheckr = new BooleanFieldEditor(PreferenceConstants.P_DOSTYLECHECK,
				"Check code style when building", getFieldEditorParent());
		addField(codeCheckr);
		codeCheckPrgField = new PvxCodeCheckerFieldEditor(PreferenceConstants.P_CODECHECKER,
				"Code style checker:", getFieldEditorParent());
		addField(codeCheckPrgField);
		super.createFieldEditors();
	}
	
	/**
	 * Field editors report value changes here with themselves as the source. Only the checkbox's
	 * changes affect the checker field, and every event is still passed on to the base class.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource() == codeCheckr) {
			boolean enable = codeCheckr.getBooleanValue();
			codeCheckPrgField.setEnabled(enable, getFieldEditorParent());
		}
		super.propertyChange(event);
	}
	
	 
	public String getID() {
		return ID;
	}
}
