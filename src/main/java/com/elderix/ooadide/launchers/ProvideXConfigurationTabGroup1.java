/*
 * Supplies the tabs for this launch type's configuration dialog: a main tab and an arguments tab
 * from this package, then the platform's source lookup and common tabs.
 */
package com.elderix.ooadide.launchers;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class ProvideXConfigurationTabGroup1 extends AbstractLaunchConfigurationTabGroup {
	
	public ProvideXConfigurationTabGroup1() {
		super();
	}

	/**
	 * @see ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The array order is the order the tabs appear in the dialog, and it is the same for every
		// launch mode.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
			new ProvideXMainTab(),		
			new ProvideXArgumentsTab(),
			new SourceLookupTab(),
			new CommonTab()
		};
		setTabs(tabs);
	}
}
