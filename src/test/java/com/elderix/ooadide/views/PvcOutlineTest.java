/*
 * Opens a program in the PvxEditor beside the outline view, builds the project and reads the
 * outline's table rows on the UI thread. rows reads the second column of each table item, and
 * runAction runs toolbar actions by their text. Results are collected into lists inside the UI
 * callbacks. They are asserted only after the finally block has removed the log listener, shut
 * down the host and deleted the project.
 */
package com.elderix.ooadide.views;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class PvcOutlineTest {

	/**
	 * Column 1 holds the element's name; the other columns are not read here.
	 */
	private static List<String> rows(PvcOutline outline) {
		List<String> names = new ArrayList<String>();
		for (TableItem item : ((TableViewer) outline.getSite().getSelectionProvider()).getTable().getItems())
			names.add(item.getText(1));
		return names;
	}

	private static void runAction(PvcOutline outline, String text) {
		for (IContributionItem item : outline.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
	}

	/**
	 * J19: after a build of the program open in the editor, the outline lists its routines,
	 * variables and functions from the DOM file; its "Filter routines" action leaves the routines.
	 * A file without a DOM file, or no file, leaves a sort nothing of the program to show; once
	 * the outline is closed, opening an editor no longer reaches it.
	 */
	@Test
	public void listsTheBuiltProgramsElementsAndFiltersRoutines() throws Exception {
		IProject project = PvxProjects.create("PvxOutlineTest");
		IFile file = project.getFile("src/prog.pvx");
		// The program has a label, two variables, a function and a GOSUB. The expected rows are
		// INIT, NAME$, X and FNTWICE(A), so the GOSUB adds no row.
		file.create(new ByteArrayInputStream("INIT:\nNAME$=\"x\"\nX=(1+2)\nDEF FNTWICE(A)=A*2\nGOSUB INIT\n".getBytes()), true, null);
		IFile notes = project.getFile("src/notes.txt");
		notes.create(new ByteArrayInputStream("notes\n".getBytes()), true, null);
		PvcOutline[] outline = new PvcOutline[1];
		List<String> routines = new ArrayList<String>();
		List<String> noDom = new ArrayList<String>();
		List<String> noFile = new ArrayList<String>();
		List<String> logged = new ArrayList<String>();
		ILogListener log = (status, plugin) -> {
			// Only exceptions whose stack trace passes through PvcOutline are recorded, so
			// unrelated workbench errors do not fail the test.
			if (status.getException() != null && Arrays.toString(status.getException().getStackTrace()).contains("PvcOutline"))
				logged.add(status.getException().toString());
		};
		Platform.addLogListener(log);
		try {
			TestApplication.ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, PvxEditor.ID);
					outline[0] = (PvcOutline) page.showView(PvcOutline.ID);
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			});
			// Auto-building is off, so this explicit full build is what produces the DOM file that
			// the outline reads.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			TestApplication.ui(() -> {
				assertEquals(Arrays.asList("INIT", "NAME$", "X", "FNTWICE(A)"), rows(outline[0]));
				runAction(outline[0], "Filter routines");
				routines.addAll(rows(outline[0]));
				// A text file has no DOM file; after "List as generated" the table is expected to
				// hold one empty row.
				outline[0].updateDomList(false, notes);
				runAction(outline[0], "List as generated");
				noDom.addAll(rows(outline[0]));
				// The outline switches back to the program and then to null, so that null is
				// checked to leave one empty row as well.
				outline[0].updateDomList(false, file);
				outline[0].updateDomList(false, null);
				runAction(outline[0], "List as generated");
				noFile.addAll(rows(outline[0]));
				IWorkbenchPage page = outline[0].getSite().getPage();
				// Opening an editor after the outline is hidden must not reach it; an exception
				// from there would show up in the logged list.
				page.hideView(outline[0]);
				try {
					IDE.openEditor(page, notes, PvxEditor.ID);
					page.closeAllEditors(false);
					page.showView(PvcOutline.ID);
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			Platform.removeLogListener(log);
			EventManager.shutDownHost();
			PvxProjects.delete(project);
		}
		assertEquals(Arrays.asList("INIT"), routines);
		assertEquals(Arrays.asList(""), noDom);
		assertEquals(Arrays.asList(""), noFile);
		assertEquals(Arrays.asList(), logged);
	}
}
