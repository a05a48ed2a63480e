package com.elderix.ooadide.views.nomads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.actions.ToolActionsTest;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.RunUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class LibViewTest {

	/**
	 * J20: the library's objects, listed by the host's library scanner, fill the view's table.
	 * J27: the view's menu runs NOMADS through the host.
	 */
	@Test
	public void selectedLibraryListsItsObjects() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LibViewLib");
		project.create(null);
		project.open(null);
		try {
			IProjectDescription desc = project.getDescription();
			desc.setNatureIds(new String[] { "com.elderix.ooadide.provideXNature" });
			project.setDescription(desc, null);
			project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"), "compiled");
			project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), "");
			String sep = LibView.sep;
			IFile lib = project.getFile("screens.lib");
			String text = "[Pvxkey] NOMADS library\n"
					+ String.join(sep, "MAIN", "MAIN", "0", "0", "80", "24", "W", "Main panel", "", "", "") + "\n"
					+ String.join(sep, "ASK", "ASK", "5", "5", "40", "10", "P", "Question", "", "", "") + "\n";
			lib.create(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), true, null);
			EventManager.confirmJavXIsRunning();
			File listing = ProvideXBuilder.findDataDomFile(lib, ".lib");
			listing.getParentFile().mkdirs();
			RunUtil.runLibScanner(project, lib.getLocation().toOSString(), listing.getPath());

			TestApplication.ui(() -> {
				try {
					LibView view = (LibView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LibView.ID);
					view.handleSelectedFileChanged(lib);
					Table table = view.viewer.getTable();
					assertEquals(2, table.getItemCount());
					assertEquals("ASK", ((PvxLibElement) table.getItem(0).getData()).getStpElement(0));
					assertEquals("MAIN", ((PvxLibElement) table.getItem(1).getData()).getStpElement(0));
					for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
						if (item instanceof ActionContributionItem && "Run NOMADS".equals(((ActionContributionItem) item).getAction().getText()))
							((ActionContributionItem) item).getAction().run();
					view.getSite().getPage().hideView(view);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			String console = ToolActionsTest.waitForConsole("NOMADS:");
			assertTrue(console, console.contains("NOMADS:"));
		} finally {
			EventManager.shutDownHost();
			project.delete(true, null);
		}
	}
}
