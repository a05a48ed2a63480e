package com.elderix.ooadide.refactor;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class RenamePropertyWizard extends RefactoringWizard {

	private final RenamePropertyInfo info;
	
	public RenamePropertyWizard(RenamePropertyRefactoring refactoring, RenamePropertyInfo info) {
		// A dialog-based wizard. The page title comes from the refactoring's name.
		super(refactoring, DIALOG_BASED_USER_INTERFACE);
		this.info = info;		
	}

	protected void addUserInputPages() {
		setDefaultPageTitle(getRefactoring().getName());
		addPage(new RenamePropertyInputPage(info));
	}
	
	
}
