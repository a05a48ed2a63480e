/*
 * Preference page for the user-defined ID: it sets a grid layout and reports its ID, and any
 * fields come from the abstract base page.
 */
package com.elderix.ooadide.preferences;

public class UserDefinedPrefPage extends AbstractProvideXFieldEditorPrefPage
{
    public static final String ID = "com.elderix.ooadide.preferences.userdefined";
    
    public UserDefinedPrefPage()
    {
        super(GRID);
    }
    
    @Override
    public String getID()
    {
        return UserDefinedPrefPage.ID;
    }
}
