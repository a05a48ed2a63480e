package com.elderix.ooadide.launchers;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * Base of the ProvideX launch configuration tabs and of IniFileBlock. The tabs store their values
 * under the plain ATTR_* keys that ProvideXLaunchConfigurationDelegate1 reads.
 */
public abstract class ProvideXLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
}
