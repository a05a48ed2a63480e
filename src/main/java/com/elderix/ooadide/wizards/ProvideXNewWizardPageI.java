/*
 * Gives ProvideXNewWizard the new project's handle, location, folder choices and default flags,
 * plus password, owner and builder settings, so addTestPage can supply any implementation in place
 * of the real page.
 */
package com.elderix.ooadide.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.IWizardPage;

public interface ProvideXNewWizardPageI {

	public IPath getLocationPath();

	public String getOutputFolder();

	public String getInputFolder();

	public IProject getProjectHandle();

	public IWizardPage getWizardPage();

	public String getProjectName();

	public String getProjectBuilder();

	public String getProjectPassword();

	public String getProjectOwnerFlags();

	public String getProjectOwnerCode();

	public boolean isUseDefaults();

	public boolean isUseInputDefaults();

	public void setUseOutputDefaults(boolean b);

	public boolean isUseOutputDefaults();

}
