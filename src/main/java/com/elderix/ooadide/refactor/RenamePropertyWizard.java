package com.elderix.ooadide.refactor;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class RenamePropertyWizard extends RefactoringWizard {

	private final RenamePropertyInfo info;
	
	public RenamePropertyWizard(RenamePropertyRefactoring refactoring, RenamePropertyInfo info) {
		// The second argument is passed to RefactoringWizard as its flags. The page title comes
		// from the refactoring's name.
		super(refactoring, 4);
		this.info = info;		
	}

	protected void addUserInputPages() {
		setDefaultPageTitle(getRefactoring().getName());
		addPage(new RenamePropertyInputPage(info));
	}
	
	
}
