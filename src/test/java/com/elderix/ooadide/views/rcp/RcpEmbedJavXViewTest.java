package com.elderix.ooadide.views.rcp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.javx.rcp.RcpPluginConnectionControl;
import com.elderix.ooadide.tests.TestApplication;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class RcpEmbedJavXViewTest {

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		boolean[] met = new boolean[1];
		for (int x = 0; x < 100 && !met[0]; x++) {
			Thread.sleep(100);
			TestApplication.ui(() -> met[0] = condition.getAsBoolean());
		}
		assertTrue(what, met[0]);
	}

	/**
	 * J22: "PVX Console" runs a session of the stand-in host in its view. The Event Manager
	 * connects first and stays EventManager's connection; the host's text shows in the view; its
	 * menu bar becomes the view's actions, whose choices reach the host; End ends the session and
	 * hides the view. The view takes the focus before its session runs, and its session can be
	 * ended again.
	 */
	@Test
	public void pvxConsoleRunsAHostSessionInItsView() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		RcpEmbedJavXView[] view = new RcpEmbedJavXView[1];
		TestApplication.ui(() -> {
			try {
				page[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				view[0] = (RcpEmbedJavXView) page[0].showView(RcpEmbedJavXView.ID);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			view[0].setFocus();
			view[0].runJavX();
		});
		assertTrue(EventManager.hostIsConnected());
		assertFalse(EventManager.getConCon() instanceof RcpPluginConnectionControl);

		waitFor("the host's text", () -> view[0].getPluginGUI() != null && view[0].getPluginGUI().getHighCanvas() != null
				&& ((JTextArea) view[0].getPluginGUI().getHighCanvas().getTextPlaneView().getImplComponent()).getText()
						.contains("running the console"));
		ActionContributionItem[] menu = new ActionContributionItem[2];
		waitFor("the host's menu as view actions", () -> {
			menu[0] = (ActionContributionItem) view[0].getActionBars().getToolBarManager().find("Ctl101");
			menu[1] = (ActionContributionItem) view[0].getActionBars().getToolBarManager().find("Ctl102");
			return menu[0] != null && menu[1] != null;
		});
		TestApplication.ui(() -> menu[0].getAction().run());
		waitFor("Help answered", () -> ((JTextArea) view[0].getPluginGUI().getHighCanvas().getTextPlaneView()
				.getImplComponent()).getText().contains("End ends the session"));
		TestApplication.ui(() -> menu[1].getAction().run());
		waitFor("the view hidden", () -> page[0].findView(RcpEmbedJavXView.ID) == null);
		view[0].endJavXSession();

		EventManager.shutDownHost();
		ProvideXBuilder.setBuildError(false);
	}
}
