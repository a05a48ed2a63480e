/*
 * Defines the single input page of the rename-property wizard. createControl builds a two-column
 * root composite, installs it as the page control, adds one full-width message label and then
 * marks the page complete.
 */
package com.elderix.ooadide.properties.refactoring.ui.wizards;

import com.elderix.ooadide.properties.refactoring.core.ResourcePropertyInfo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RenamePropertyInputPage extends UserInputWizardPage {

	public RenamePropertyInputPage(ResourcePropertyInfo[] info) {
		// The page is registered under the fully qualified class name.
		super(RenamePropertyInputPage.class.getName());
	}

	public void createControl(Composite parent) {
		Composite composite = createRootComposite(parent);
		// The root composite becomes the page control before its children are added.
		setControl(composite);
		Label lblMessage = new Label(composite, SWT.NONE);
		lblMessage.setText("Source files require modification. Are the changes they acceptable?");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		lblMessage.setLayoutData(gd);
		validate();
	}
	
	private Composite createRootComposite(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth= 10;
		gridLayout.marginHeight= 10;
		result.setLayout(gridLayout);
		// Dialog units are measured from this composite's font, so this has to run before any
		// dialog-unit conversions on the page.
		initializeDialogUnits(result);
		Dialog.applyDialogFont(result);
		return result;
	}
	
	/**
	 * Nothing is checked here, so the page is complete as soon as it is built and the user can go
	 * on at once.
	 */
	private void validate() {
		setPageComplete(true);
	}
	
}
