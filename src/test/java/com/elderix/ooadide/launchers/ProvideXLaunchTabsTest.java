/*
 * Builds launch configuration tabs in a temporary Shell on the display thread, loads them from a
 * pvxProgram working copy with initializeFrom and checks what performApply writes to another copy.
 * The first test runs the Main and Arguments tabs over a filled copy and a blank one; the second
 * drives the WindX Client tab, which needs a launch dialog, answered by a proxy.
 */
package com.elderix.ooadide.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.launchers.thinclients.ClientTab;
import com.elderix.ooadide.tests.Dialogs;
import com.elderix.ooadide.tests.TestApplication;

import java.lang.reflect.Proxy;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ProvideXLaunchTabsTest {

	/**
	 * Parallel to the values array in the first test: KEYS[i] is stored with values[i].
	 */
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
			// Each tab first copies in to out, then is loaded from blank and applied to blank
			// itself, so blank ends with only what the tabs write for empty fields.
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
			// The default "" makes a missing attribute fail the comparison.
			assertEquals(values[i], out.getAttribute(KEYS[i], ""));
		}
		assertFalse(blank.hasAttribute("ATTR_LAUNCHER_PVX_EXE"));
		assertFalse(blank.hasAttribute("ATTR_LAUNCHER_WORKING_DIR"));
		assertFalse(blank.hasAttribute("ATTR_PROGRAM_INI_FILE"));
		assertFalse(blank.hasAttribute("ATTR_PROGRAM_ARGS"));
	}

	/**
	 * The WindX Client tab shows a stored application server with its settings group enabled, and
	 * stores again the Force Login and FID it shows.
	 */
	@Test
	public void clientTabShowsAndStoresTheApplicationServerSettings() throws Exception {
		ILaunchConfigurationWorkingCopy in = newConfiguration();
		in.setAttribute("ATTR_DEFAULT_HOST", false);
		in.setAttribute("ATTR_APPSERVER", true);
		in.setAttribute("ATTR_CLIENT_FORCE_LOGIN", true);
		in.setAttribute("ATTR_CLIENT_FID", "T1");
		ILaunchConfigurationWorkingCopy out = newConfiguration();
		boolean[] enabled = new boolean[1];
		TestApplication.ui(() -> {
			Shell shell = new Shell();
			ClientTab tab = new ClientTab();
			// The proxy dialog answers getMode with "run" and returns null for every other method.
			tab.setLaunchConfigurationDialog((ILaunchConfigurationDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { ILaunchConfigurationDialog.class }, (proxy, method, args) -> method.getName().equals("getMode") ? "run" : null));
			tab.createControl(shell);
			tab.initializeFrom(in);
			tab.performApply(out);
			// Matches the group by its exact label, including the mnemonic '&'.
			enabled[0] = Dialogs.find(tab.getControl(), c -> c instanceof Group && ((Group) c).getText().equals("&Application Server:")).isEnabled();
			shell.dispose();
		});
		assertTrue(enabled[0]);
		assertTrue(out.getAttribute("ATTR_CLIENT_FORCE_LOGIN", false));
		assertEquals("T1", out.getAttribute("ATTR_CLIENT_FID", ""));
	}

	/**
	 * Each call returns a new unsaved working copy of the pvxProgram type named tabsTest.
	 */
	private static ILaunchConfigurationWorkingCopy newConfiguration() throws Exception {
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.pvxProgram").newInstance(null, "tabsTest");
	}
}
