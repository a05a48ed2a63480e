/*
 * Supplies the launch dialog's tabs for this configuration type: the ProvideX main and arguments
 * tabs, then ClientTab, then Eclipse's CommonTab.
 */
package com.elderix.ooadide.launchers.thinclients;

import com.elderix.ooadide.launchers.ProvideXArgumentsTab;
import com.elderix.ooadide.launchers.ProvideXMainTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class WindXLaunchConfigurationTabGroup
									extends AbstractLaunchConfigurationTabGroup {

	public WindXLaunchConfigurationTabGroup() {
		super();
	}

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Array order is the order the tabs appear in the dialog; dialog and mode are not read, so
		// every launch mode gets the same four tabs.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {new ProvideXMainTab(),
																		new ProvideXArgumentsTab(),
																		new ClientTab(),
																		new CommonTab()};
		setTabs(tabs);
	}
}
