/*
 * Specializes the program wizard for ProvideX class files. addPages installs a PvcPage in place of
 * the generic properties page, links it both ways with a class-titled file page, and adds the file
 * page first; finishing is inherited.
 */
package com.elderix.ooadide.wizards.programs;

import org.eclipse.jface.viewers.IStructuredSelection;

public class NewPvcCreationWizard extends NewPvxProgramWizard {

	PvcPage pvcPage;
	public static String ID = "com.elderix.ooadide.wizards.programs.pvcwizard";
	@Override
	public void addPages() {
		super.propertiesPage = new PvcPage( selection );
		super.newFilePage = new PvxWizardNewFileCreatePage(
				"New ProvideX Class file", //$NON-NLS-1$
				"This wizard creates a new ProvideX Class source file", //$NON-NLS-1$
				(IStructuredSelection) selection );
       	
		super.propertiesPage.setFileCreatePage( newFilePage );
		newFilePage.setPropertiesPage( propertiesPage );

		addPage( newFilePage );
		addPage( propertiesPage.getWizardPage() );
		
	}
}
