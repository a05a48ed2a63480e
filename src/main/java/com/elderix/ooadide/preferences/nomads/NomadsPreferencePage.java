/*
 * Preference page for the NOMADS system defaults: it sets a grid layout and a description and
 * reports its ID, and any fields come from the abstract base page.
 */
package com.elderix.ooadide.preferences.nomads;

import com.elderix.ooadide.preferences.AbstractProvideXFieldEditorPrefPage;

/**
 * Default values to be used throughout NOMADS
 */
public class NomadsPreferencePage extends AbstractProvideXFieldEditorPrefPage
{
    public static final String ID = "com.elderix.ooadide.preferences.nomads.mainpage";
    
    public NomadsPreferencePage()
    {
        super(GRID);
        setDescription("NOMADS System Defaults");
    }
    
    @Override
    public String getID()
    {
        return NomadsPreferencePage.ID;
    }
}
