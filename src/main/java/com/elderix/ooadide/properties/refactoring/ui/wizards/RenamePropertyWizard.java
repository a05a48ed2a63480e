/*
 * Defines a dialog-based refactoring wizard that titles its pages with the refactoring's name and
 * shows one RenamePropertyInputPage built from the stored property info.
 */
package com.elderix.ooadide.properties.refactoring.ui.wizards;

import com.elderix.ooadide.properties.refactoring.core.RenamePropertyRefactoring;
import com.elderix.ooadide.properties.refactoring.core.ResourcePropertyInfo;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class RenamePropertyWizard extends RefactoringWizard {

	private final ResourcePropertyInfo[] info;
	
	public RenamePropertyWizard(RenamePropertyRefactoring refactoring, ResourcePropertyInfo[] info) {
		super(refactoring, RefactoringWizard.DIALOG_BASED_USER_INTERFACE);
		this.info = info;
	}

	protected void addUserInputPages() {
		setDefaultPageTitle(getRefactoring().getName());
		// The info array given to the constructor goes on to the page unchanged.
		addPage(new RenamePropertyInputPage(info));
	}
	
	
}
