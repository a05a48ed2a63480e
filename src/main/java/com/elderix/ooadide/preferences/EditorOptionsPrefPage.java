/*
 * Preference page with three checkboxes, for smart indent, smart paste and smart brace completion,
 * followed by a spacer field. Any fields from the base class come after them.
 */
package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

public class EditorOptionsPrefPage extends AbstractProvideXFieldEditorPrefPage {

	public static final String ID = "com.elderix.ooadide.EditorOptions";
	
	BooleanFieldEditor isSmartIndent;
	BooleanFieldEditor isSmartPaste;
	BooleanFieldEditor isSmartBraces;
	BooleanFieldEditor isCodeFolding;

	public EditorOptionsPrefPage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("Options for the ProvideX Editor");
	}
	
	public void createFieldEditors() {
		SpacerFieldEditor spacer1 = new SpacerFieldEditor(getFieldEditorParent());

		// The keys are literal strings, so code that reads these settings must use the same
		// spelling, such as "SMART_INDENT".
		isSmartIndent = new BooleanFieldEditor("SMART_INDENT",
				"Smart auto Indent", getFieldEditorParent());
		addField(isSmartIndent);

		isSmartPaste = new BooleanFieldEditor("SMART_PASTE",
				"Smart paste", getFieldEditorParent());
		addField(isSmartPaste);
		
		isSmartBraces = new BooleanFieldEditor("SMART_BRACES",
		"Smart auto complete braces", getFieldEditorParent());
		addField(isSmartBraces);
		
		addField(spacer1);

		super.createFieldEditors();
	}

	public String getID() {
		return ID;
	}
}
