/*
 * Export wizard with a single ExportPasswordsPage. Its dialog settings live in the workbench's
 * "PreferencesExportWizard" section, and Finish hands the work to that page.
 */
package com.elderix.ooadide.wizards;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.IWorkbenchGraphicConstants;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Wizard for exporting ProvideX Properties
 *
 */
public class PasswordExporterWizard extends Wizard implements IExportWizard {

	private ExportPasswordsPage mainPage;

	/**
	 * Constructor for this wizard
	 */
	public PasswordExporterWizard() {
		// The section is looked up by name and created on first use, so later runs reuse the same
		// section.
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("PreferencesExportWizard");//$NON-NLS-1$
		if (section == null) {
			section = workbenchSettings.addNewSection("PreferencesExportWizard");//$NON-NLS-1$
		}
		setDialogSettings(section);
	}


	/* (non-Javadoc)
	 * @see Wizard#addPages
	 */
	@Override
	public void addPages() {
		super.addPages();
		mainPage = new ExportPasswordsPage();
		this.addPage(mainPage);
	}

	/* (non-Javadoc)
	 * @see IWorkbenchWizard#init(IWorkbench,IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		setWindowTitle("Export ProvideX Properties");
		setDefaultPageImageDescriptor(WorkbenchImages.getImageDescriptor(IWorkbenchGraphicConstants.IMG_WIZBAN_EXPORT_PREF_WIZ));
		setNeedsProgressMonitor(true);
	}

	/* (non-Javadoc)
	 * @see Wizard#performFinish
	 */
	public boolean performFinish() {
		// Returns the page's result, so false keeps the wizard open. mainPage is created in
		// addPages, which the framework runs before Finish can be pressed.
		return mainPage.finish("EXPORT");
	}
}
