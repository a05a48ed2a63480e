package com.elderix.ooadide.preferences;

import org.eclipse.swt.widgets.Composite;

/**
 * Used to create an empty row in the tabbed preferences pages in order to 'cosmetically prettify' the screen
 */
public class SpacerFieldEditor extends LabelFieldEditor
{
    public SpacerFieldEditor(Composite parent)
    {
        // Passing no label text makes the row display nothing.
        super("", parent);
    }
}
