package com.elderix.ooadide.launchers.thinclients;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * Base of the thin-client configuration tabs (ClientTab). The attribute keys are the plain
 * strings WindXLaunchConfigurationDelegate1 reads.
 */
public abstract class PvxBaseClientConfigTab extends AbstractLaunchConfigurationTab {
}
