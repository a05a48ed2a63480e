package com.elderix.ooadide.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elderix.ooadide.tests.TestApplication;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ProvideXLaunchTabsTest {

	private static final String[] KEYS = { "ATTR_PROJECT_NAME", "ATTR_PROGRAM_NAME", "ATTR_LAUNCHER_PVX_EXE",
			"ATTR_LAUNCHER_WORKING_DIR", "ATTR_WINDOW_STATE", "ATTR_PROGRAM_ARGS", "ATTR_PROGRAM_INI_FILE" };

	/**
	 * What the tabs show is what they store, and a blank executable, working directory, INI file or
	 * argument list is not stored, so the delegate's defaults apply.
	 */
	@Test
	public void tabsStoreTheAttributesTheDelegateReadsAndLeaveBlanksUnset() throws Exception {
		ILaunchConfigurationWorkingCopy in = newConfiguration();
		String[] values = { "Proj", "lib/prog.pvx", "/opt/pvx/pvx", "/tmp/out", "-hd", "a,b", "/tmp/my.ini" };
		for (int i = 0; i < KEYS.length; i++) {
			in.setAttribute(KEYS[i], values[i]);
		}
		ILaunchConfigurationWorkingCopy out = newConfiguration();
		ILaunchConfigurationWorkingCopy blank = newConfiguration();
		TestApplication.ui(() -> {
			Shell shell = new Shell();
			ProvideXLaunchConfigurationTab[] tabs = { new ProvideXMainTab(), new ProvideXArgumentsTab() };
			for (ProvideXLaunchConfigurationTab tab : tabs) {
				tab.createControl(shell);
				tab.initializeFrom(in);
				tab.performApply(out);
				tab.initializeFrom(blank);
				tab.performApply(blank);
			}
			shell.dispose();
		});
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(values[i], out.getAttribute(KEYS[i], ""));
		}
		assertFalse(blank.hasAttribute("ATTR_LAUNCHER_PVX_EXE"));
		assertFalse(blank.hasAttribute("ATTR_LAUNCHER_WORKING_DIR"));
		assertFalse(blank.hasAttribute("ATTR_PROGRAM_INI_FILE"));
		assertFalse(blank.hasAttribute("ATTR_PROGRAM_ARGS"));
	}

	private static ILaunchConfigurationWorkingCopy newConfiguration() throws Exception {
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.pvxProgram").newInstance(null, "tabsTest");
	}
}
