/*
 * Keeps ProvidexNewWizardPage's construction from a selection but overrides createControl with an
 * empty body, so it builds no controls.
 */
package com.elderix.ooadide.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

public class WizardNewProjectPasswordPage extends ProvidexNewWizardPage {
	public WizardNewProjectPasswordPage(ISelection selection) {
		super(selection);
	}

	/*
	 * @see WizardPage#createControl
	 */

	@Override
	public void createControl(Composite parent) {

	}

}
