/*
 * Holds one user-defined preference: key, data type, current and default values, target page,
 * label and page position. The enabled setting is either a literal "true"/"false" or the key of
 * another boolean preference, which may be negated by a leading "!". Resolving a key also
 * registers a dependency with AbstractProvideXFieldEditorPrefPage, linking the referenced setting
 * to this element's key.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class UserPrefElement
{
    private String currentValue;
    private String defaultValue;
    private String enabled;
    private String pageToAdd;
    private String displayName;
    private int dataType;
    private String configKey;
    private int posOnPage;
    
    public UserPrefElement(String cKey, int dType, String curVal, String defVal, String enableField, String pageId, String dispName,
            int initPos)
    {
        this(cKey, dType, curVal, defVal, enableField, pageId, dispName);
        // The seven-argument constructor sets the shared fields; without this line posOnPage stays
        // 0.
        this.posOnPage = initPos;
    }
    
    public UserPrefElement(String cKey, int dType, String curVal, String defVal, String enableField, String pageId, String dispName)
    {
        this.configKey = cKey;
        this.currentValue = curVal;
        this.defaultValue = defVal;
        this.enabled = enableField;
        this.pageToAdd = pageId;
        this.dataType = dType;
        this.displayName = dispName;
    }
    
    public void setCurrentValue(String currentValue)
    {
        this.currentValue = currentValue;
    }

    public String getCurrentValue()
    {
        return currentValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public boolean isEnabled()
    {
        boolean retVal = false;
        // The literals match case-insensitively, so "TRUE" yields true through parseBoolean.
        if(enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("false"))
        {
            retVal = Boolean.parseBoolean(this.enabled);
        }
        else
        {
            IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
            // For example, "!P_X" reads P_X from the plug-in's store and inverts it, so a stored
            // true gives false.
            if(enabled != null && enabled.startsWith("!"))
            {
                retVal = !store.getBoolean(enabled.substring(1));
            }
            else
            {
                retVal = store.getBoolean(enabled);
            }
            // Registered on every call that resolves a key, using the raw string including any
            // leading "!".
            AbstractProvideXFieldEditorPrefPage.addToDependencies(this.enabled, this.configKey);
        }
        return retVal;
    }

    public void setPageToAdd(String pageToAdd)
    {
        this.pageToAdd = pageToAdd;
    }

    public String getPageToAdd()
    {
        return pageToAdd;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public int getDataType()
    {
        return dataType;
    }

    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getKey()
    {
        return this.configKey;
    }

    public int getPosOnPage()
    {
        return posOnPage;
    }    
}
