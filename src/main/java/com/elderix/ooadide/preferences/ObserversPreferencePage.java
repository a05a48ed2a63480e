package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * These preferences are used for selecting observers of the ProvideX Builder.
 * An observer either initiates a task or listens to the builder to perform an action 
 * based on a specified task.
 *
 */

public class ObserversPreferencePage extends AbstractProvideXFieldEditorPrefPage  {	
	public static final String ID = "com.elderix.ooadide.preferences.observers";
	
	/**
	 * No field editors are declared here; the page only sets the grid layout and supplies its ID.
	 */
	public ObserversPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}
	

	@Override
	public String getID() {
		return ID;
	}
}
