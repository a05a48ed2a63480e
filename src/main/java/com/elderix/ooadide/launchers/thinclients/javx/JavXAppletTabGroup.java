/*
 * Builds the tab set for a JavX applet launch. The ProvideX main, arguments and client tabs come
 * first, then the JDT applet parameters, JavX arguments, JRE and classpath tabs, and CommonTab
 * last.
 */
package com.elderix.ooadide.launchers.thinclients.javx;

import com.elderix.ooadide.launchers.ProvideXArgumentsTab;
import com.elderix.ooadide.launchers.ProvideXMainTab;
import com.elderix.ooadide.launchers.thinclients.ClientTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.AppletParametersTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;

public class JavXAppletTabGroup extends AbstractLaunchConfigurationTabGroup {

	public JavXAppletTabGroup() {
		super();
	}

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Tabs appear in array order; dialog and mode are not consulted, so every mode gets the
		// same eight tabs, with JavXAppletArgumentsTab supplying the viewer and main type
		// defaults.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new ProvideXMainTab(),
                														new ProvideXArgumentsTab(),
                														new ClientTab(),
			                                                            new AppletParametersTab(),
		                                                                new JavXAppletArgumentsTab(),
		                                                                new JavaJRETab(),
		                                                                new JavaClasspathTab(),
		                                                                new CommonTab()};
		// The superclass then passes defaults, initialization and saving on to each tab in this
		// array.
		setTabs(tabs);
	}
}
