package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;

public class PvxListEditor extends ListEditor
{
    public PvxListEditor(String configKey, String displayName, Composite fieldEditorParent)
    {
        super(configKey, displayName, fieldEditorParent);
    }

    /**
     * Puts "|" after every item, so {"a","b"} becomes "a|b|". Null or no items give "".
     */
    protected String createList(String[] items)
    {
        if(items == null || items.length < 1)
        {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for(int x=0;x<items.length;x++)
        {
            buf.append(items[x] + "|");
        }
        return buf.toString();
    }

    /**
     * Creates and returns a new item for the list.
     * The item is not yet added to the table.
     * 
     * @return a new, empty item (element of the list).
     */
    protected String getNewInputObject()
    {
        return "";
    }

    
    /**
     * split drops trailing empties, so "a|b|" gives {"a","b"}. An item containing "|" would not
     * round-trip. stringList must not be null.
     */
    protected String[] parseString(String stringList)
    {
        // An empty list, as createList writes for no items, has no items; split would give one.
        if(stringList.length() == 0)
        {
            return new String[0];
        }
        return stringList.split("\\|");
    }
}
