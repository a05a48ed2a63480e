/*
 * Resource selection dialog that adds a group with one checkbox after the standard dialog area.
 * Each click copies the checkbox state into a boolean field, and importDirStructure returns that
 * field, for example once the dialog has closed.
 */
package com.elderix.ooadide.properties.dialogs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

public class PxvResourceListSelectionDialog extends
        ResourceListSelectionDialog
{
    private Button createFolderStructer;
    private boolean isDirStructureRequired;

    public PxvResourceListSelectionDialog(Shell parentShell,
            IContainer container, int typeMask)
    {
        super(parentShell, container, typeMask);
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Control cont = super.createDialogArea(parent);
        // The control returned by the base class is cast to Composite so the group can be added to
        // it as a child.
        createDoFolderStuctureBtn((Composite)cont);
        return cont;
    }

    private void createDoFolderStuctureBtn(Composite parent)
    {
        GridData groupData = new GridData();
        groupData.horizontalSpan = 2;
        
        Group projectGroup = new Group(parent, SWT.NONE);
        projectGroup.setLayoutData(groupData);
        // Lay it out.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        projectGroup.setLayout(layout);
        // This layout data replaces groupData, so the group fills horizontally and has the default
        // column span.
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectGroup.setText("Input folder options");

        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 2;
        createFolderStructer = new Button(projectGroup, SWT.CHECK);
        createFolderStructer.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent event)
            {
            }
            public void widgetSelected(SelectionEvent event)
            {
                // Only widgetSelected updates the flag, so it keeps its initial false until the
                // box is clicked.
                isDirStructureRequired = createFolderStructer.getSelection();
            }
        });
        createFolderStructer
                .setText("&Create directory stucture in project");
        createFolderStructer.setLayoutData(buttonData);
    }

    /**
     * Returns a plain field rather than querying the button, so the answer stays readable after
     * the dialog's widgets are gone.
     */
    public boolean importDirStructure()
    {
        return isDirStructureRequired;
    }
}
