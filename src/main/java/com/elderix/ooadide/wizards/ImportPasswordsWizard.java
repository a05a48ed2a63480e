/*
 * Import wizard with one WizardPasswordImportPage1 page. It keeps its dialog settings in the
 * workbench section named "PreferencesImportWizard". On finish it hands control to that page's
 * finish with "IMPORT". addPages must run before performFinish, because mainPage is assigned only
 * there.
 */
package com.elderix.ooadide.wizards;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.IWorkbenchGraphicConstants;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Import wizard for ProvideX project properties.
 */
public class ImportPasswordsWizard extends Wizard 
		                                        implements IImportWizard {
	
	private WizardPasswordImportPage1 mainPage;
	

	public ImportPasswordsWizard() {
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("PreferencesImportWizard"); //$NON-NLS-1$
		// Reusing an existing section keeps settings saved by earlier runs. Otherwise the section
		// is added, so later runs find it with getSection.
		if (section != null) {
			setDialogSettings(section);
		} else {
			section = workbenchSettings.addNewSection("PreferencesImportWizard"); //$NON-NLS-1$
			setDialogSettings(section);
		}
	}

	@Override
	public void addPages() {
		super.addPages();
		mainPage = new WizardPasswordImportPage1();
		addPage(mainPage);
	}
	
	/*
	 * Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		setWindowTitle("Import ProvideX Properties");
		setDefaultPageImageDescriptor(WorkbenchImages.getImageDescriptor(IWorkbenchGraphicConstants.IMG_WIZBAN_IMPORT_PREF_WIZ));
		setNeedsProgressMonitor(true);
	}

	public boolean performFinish() {
		// The wizard closes only if the page's finish returns true.
		return mainPage.finish("IMPORT");
	}
}
