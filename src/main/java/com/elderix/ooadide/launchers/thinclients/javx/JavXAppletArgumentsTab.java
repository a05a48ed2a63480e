/*
 * Reuses the JDT applet arguments tab under its own title, and makes new configurations default to
 * the applet viewer class and the JavX main type name.
 */
package com.elderix.ooadide.launchers.thinclients.javx;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.AppletArgumentsTab;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

@SuppressWarnings("restriction")
public class JavXAppletArgumentsTab extends AppletArgumentsTab {

	public static final String JAVX_NAME = "NetworkClientApplet";

	@Override
	public String getName() {
		return "JavX Java Arguments";
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Superclass defaults are written first, so the two attributes set below override whatever
		// it stored under those keys.
		super.setDefaults(configuration);
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_APPLET_APPLETVIEWER_CLASS, "sun.applet.AppletViewer");
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, JAVX_NAME);
	}
}
