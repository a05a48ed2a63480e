/*
 * Exercises the NOMADS library view against a project and the running host. The first test writes
 * a two-object library into a src folder relinked to a temp directory, has the host's scanner
 * write the listing, deletes one object through the view's menu and polls until the table shrinks.
 * It then runs NOMADS and waits for its console output. The second test opens the view with no
 * library, records any logged exception whose stack passes through LibView, and expects none.
 */
package com.elderix.ooadide.views.nomads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.actions.ToolActionsTest;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.Dialogs;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.RunUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

public class LibViewTest {

	/**
	 * Runs every menu action whose text matches exactly; with no match, nothing happens.
	 */
	private static void runMenuItem(LibView view, String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
	}

	/**
	 * J20: the library's objects, listed by the host's library scanner, fill the view's table; a
	 * Delete from the view's menu rewrites the library, here in a linked source folder, and the
	 * table shows it.
	 * J27: the view's menu runs NOMADS through the host.
	 */
	@Test
	public void selectedLibraryListsItsObjects() throws Exception {
		IProject project = PvxProjects.create("LibViewLib");
		try {
			String sep = LibView.sep;
			IFolder src = project.getFolder("src");
			// The src folder made by PvxProjects is replaced by a link of the same name to a temp
			// directory, so the library lives outside the project's location.
			src.delete(true, null);
			src.createLink(Files.createTempDirectory("libsrc").toUri(), 0, null);
			IFile lib = src.getFile("screens.lib");
			// Each object line joins its fields with the view's own separator; the first field is
			// what the table later gives back through getStpElement(0).
			String text = "[Pvxkey] NOMADS library\n"
					+ String.join(sep, "MAIN", "MAIN", "0", "0", "80", "24", "W", "Main panel", "", "", "") + "\n"
					+ String.join(sep, "ASK", "ASK", "5", "5", "40", "10", "P", "Question", "", "", "") + "\n";
			lib.create(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), true, null);
			EventManager.confirmJavXIsRunning();
			// The listing goes where the builder keeps the library's data file, and its parent
			// folder may not exist yet, hence mkdirs.
			File listing = ProvideXBuilder.findDataDomFile(lib, ".lib");
			listing.getParentFile().mkdirs();
			RunUtil.runLibScanner(project, lib.getLocation().toOSString(), listing.getPath());

			LibView[] shown = new LibView[1];
			TestApplication.ui(() -> {
				try {
					LibView view = (LibView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(LibView.ID);
					view.handleSelectedFileChanged(lib);
					Table table = view.viewer.getTable();
					// Two rows come back with ASK first, although MAIN comes first in the file.
					assertEquals(2, table.getItemCount());
					assertEquals("ASK", ((PvxLibElement) table.getItem(0).getData()).getStpElement(0));
					assertEquals("MAIN", ((PvxLibElement) table.getItem(1).getData()).getStpElement(0));
					// Selecting ASK means that Delete should leave only MAIN.
					view.viewer.setSelection(new StructuredSelection(table.getItem(0).getData()));
					runMenuItem(view, "Delete");
					shown[0] = view;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The build and view refresh requests, sent once the library is rewritten, list it again.
			int[] rows = { 2 };
			// rows starts at 2, so the loop polls at least once, up to 100 times at 100 ms, until
			// the count drops to 1.
			for (int x = 0; x < 100 && rows[0] != 1; x++) {
				Thread.sleep(100);
				TestApplication.ui(() -> rows[0] = shown[0].viewer.getTable().getItemCount());
			}
			assertEquals(1, rows[0]);
			TestApplication.ui(() -> {
				runMenuItem(shown[0], "Run NOMADS");
				// The view is hidden in the same UI call, and the console is awaited only after
				// this call returns, off the UI thread.
				shown[0].getSite().getPage().hideView(shown[0]);
			});
			String console = ToolActionsTest.waitForConsole("NOMADS:");
			assertTrue(console, console.contains("NOMADS:"));
		} finally {
			// Runs whether or not the assertions passed; PvxProjects.delete also turns
			// auto-building back on.
			EventManager.shutDownHost();
			PvxProjects.delete(project);
		}
	}

	/**
	 * J20: before a library is selected, a click on a column header keeps the view's blank row
	 * and New Object answers with an error; a file selected after the view is closed no longer
	 * reaches it.
	 */
	@Test
	public void withoutALibraryTheViewKeepsItsRowAndNewObjectAsksForOne() throws Exception {
		IProject project = PvxProjects.create("LibViewNone");
		IFile file = project.getFile("src/notes.txt");
		file.create(new ByteArrayInputStream("notes\n".getBytes()), true, null);
		List<String> logged = new ArrayList<String>();
		ILogListener log = (status, plugin) -> {
			if (status.getException() != null && Arrays.toString(status.getException().getStackTrace()).contains("nomads.LibView"))
				logged.add(status.getException().toString());
		};
		Platform.addLogListener(log);
		try {
			LibView[] view = new LibView[1];
			TestApplication.ui(() -> {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// Closes any instance an earlier test left open, so showView gives a fresh
					// view with its initial single row.
					if (page.findView(LibView.ID) != null)
						page.hideView(page.findView(LibView.ID));
					view[0] = (LibView) page.showView(LibView.ID);
					Table table = view[0].viewer.getTable();
					// A Selection event sent to column 1 stands for a click on its header.
					table.getColumn(1).notifyListeners(SWT.Selection, new Event());
					assertEquals(1, table.getItemCount());
					// no library chosen, whatever an earlier test left selected
					view[0].curLibFile = null;
					view[0].curProject = null;
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			});
			// The text that Dialogs.answer returns is checked for the prompt to select a library.
			String answered = Dialogs.answer(null, "OK", () -> runMenuItem(view[0], "New Object"));
			assertTrue(answered, answered.contains("select a NOMADS Library"));
			TestApplication.ui(() -> {
				try {
					IWorkbenchPage page = view[0].getSite().getPage();
					// With the view hidden, selecting the src folder in the Navigator must not
					// reach it; the log listener would record an exception from there.
					page.hideView(view[0]);
					((ISetSelectionTarget) page.showView(IPageLayout.ID_RES_NAV)).selectReveal(new StructuredSelection(file.getParent()));
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			Platform.removeLogListener(log);
			PvxProjects.delete(project);
		}
		// Checked after the listener is removed and the project deleted, so it covers everything
		// the test did.
		assertEquals(Arrays.asList(), logged);
	}
}
