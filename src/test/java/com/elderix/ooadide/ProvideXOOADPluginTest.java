package com.elderix.ooadide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.preferences.PreferenceConstants;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.views.PvcOutline;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.Workbench;
import org.junit.Test;

public class ProvideXOOADPluginTest {

	/**
	 * J1: the plug-in is active with its preference defaults (colours, editor options), and the
	 * ProvideX perspective opens with the navigator, the outline, problems and console, and the
	 * new-project wizard among its shortcuts. Once the workbench's early start-up has run, the
	 * activator is still the one ProvideXOOADPlugin contributing keywords.
	 */
	@Test
	public void startsWithItsDefaultsAndOpensTheProvideXPerspective() throws Exception {
		assertEquals(org.osgi.framework.Bundle.ACTIVE, Platform.getBundle(ProvideXOOADPlugin.ID).getState());
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		assertEquals("0,128,128", store.getDefaultString(PreferenceConstants.P_EDITOR_COMMENTS_COLOR));
		assertTrue(store.getDefaultBoolean(PreferenceConstants.P_EDITOR_SMART_INDENT));
		Job.getJobManager().join(Workbench.EARLY_STARTUP_FAMILY, null);
		int plugins = 0;
		for (Object contributor : ProvideXOOADPlugin.getPluginsContributingKeywords())
			if (contributor instanceof ProvideXOOADPlugin)
				plugins++;
		assertEquals(1, plugins);
		TestApplication.ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IPerspectiveDescriptor before = page.getPerspective();
			page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.elderix.ooadide.perspective"));
			try {
				for (String id : new String[] { IPageLayout.ID_RES_NAV, PvcOutline.ID, IPageLayout.ID_PROBLEM_VIEW, IConsoleConstants.ID_CONSOLE_VIEW })
					assertNotNull(id, page.findViewReference(id));
				assertTrue(Arrays.asList(page.getNewWizardShortcuts()).contains("com.elderix.ooadide.wizards.ProvideXNewWizard"));
			} finally {
				page.setPerspective(before);
			}
		});
	}
}
