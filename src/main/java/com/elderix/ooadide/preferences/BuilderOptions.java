/*
 * Builder preference page, laid out as a grid and backed by the ProvideX plugin store through its
 * parent.
 */
package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

public class BuilderOptions extends AbstractProvideXFieldEditorPrefPage  {
    public static final String ID = "com.elderix.ooadide.BuilderOptions"; //$NON-NLS-1$

    public BuilderOptions() {
        super(FieldEditorPreferencePage.GRID);
        setDescription("Options for the ProvideX Builder"); //$NON-NLS-1$
    }

    @Override
	public String getID() {
    	return ID;
    }

}
