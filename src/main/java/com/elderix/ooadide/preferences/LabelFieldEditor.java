package com.elderix.ooadide.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A row of text on a field editor page, such as a heading above a group of fields. It spans every
 * column of the page and reads or stores no preference.
 */
public class LabelFieldEditor extends FieldEditor
{
    private Label label;

    public LabelFieldEditor(String value, Composite parent)
    {
        super("", value, parent);
    }

    protected void adjustForNumColumns(int numColumns)
    {
        ((GridData) label.getLayoutData()).horizontalSpan = numColumns;
    }

    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        label = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        label.setLayoutData(gd);
    }

    public int getNumberOfControls()
    {
        return 1;
    }

    protected void doLoad()
    {
    }

    protected void doLoadDefault()
    {
    }

    protected void doStore()
    {
    }
}
