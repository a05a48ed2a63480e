package com.elderix.ooadide.actions;

import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.RunUtil;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ContributedToolsTest {

	/**
	 * J28: the host's contributed tools reach the list ExtAction offers, and a generic action
	 * naming one is sent to the host with its listener and answered.
	 */
	@Test
	public void hostToolsAreListedAndAGenericActionReachesTheHost() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		EventManager.getInstance();
		EventManager.confirmJavXIsRunning();
		StringBuilder tools = new StringBuilder();
		for (Object tool : EventManager.getExtCommands())
			tools.append(new ExtActionsLabelProvider().getText(tool)).append('\n');
		assertTrue(tools.toString(), tools.toString().contains("HOST_TOOL\n") && tools.toString().contains("UE Search\n"));

		Properties props = new Properties();
		assertTrue(RunUtil.findMatchingContributedTool("HOST_TOOL", props));
		assertTrue(EventManager.handleEvent(true, EventManager.GENERIC_ACTION, "HOST_TOOL", props));
		assertTrue(EventManager.hostIsConnected());
	}
}
