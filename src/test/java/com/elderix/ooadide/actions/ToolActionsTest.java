/*
 * Drives the tool actions in a running workbench and checks what they print to the console named
 * "ProvideX". Each test creates its own project through PvxProjects and deletes it in a finally
 * block, so a failed assertion still removes the project. Output reaches the console some time
 * after an action returns, so the tests wait for it with waitForConsole rather than reading the
 * console at once. The Run IT and Load Program test starts the host with
 * EventManager.confirmJavXIsRunning before either action fires and shuts it down afterwards.
 * Workbench calls are wrapped in TestApplication.ui.
 */
package com.elderix.ooadide.actions;

import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.LoadProgramAction;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.RunUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class ToolActionsTest {

	/** Waits up to 10 s for text in the ProvideX console; returns the console's text. */
	public static String waitForConsole(String text) throws InterruptedException {
		// The loop runs at most 100 rounds of 100 ms, which gives the 10 s limit, and stops early
		// once the text appears; each round re-reads the whole document. If no console named
		// "ProvideX" exists, all stays "" for the full wait.
		String all = "";
		for (int x = 0; x < 100 && !all.contains(text); x++) {
			Thread.sleep(100);
			// The consoles are looked up again on each round, so a console that appears during the
			// wait is still found.
			for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				if (c.getName().equals("ProvideX"))
					all = ((TextConsole) c).getDocument().get();
		}
		// The last text read is returned even when the wanted text never appeared, so callers can
		// pass it as the assertion message and show what the console did hold.
		return all;
	}

	/**
	 * J27: Run IT from the ProvideX editor runs the edited program through the host, Load
	 * Program loads its compiled file there; what the stand-in prints shows in the ProvideX console.
	 */
	@Test
	public void runItAndLoadProgramReachTheHost() throws Exception {
		IProject project = PvxProjects.create("ToolActions");
		try {
			IFile prog = project.getFile("src/hello.pvx");
			// The source prints a marker line, and the Run IT check waits for that line.
			prog.create(new ByteArrayInputStream("0010 PRINT \"HELLO FROM RUN IT\"\n0020 END\n".getBytes()), true, null);
			// The compiled file is written by hand, not by a build, and its text differs from the
			// source, so the "Loaded" line can only come from Load Program using the output path
			// that ProvideXBuilder derives for this source.
			File compiled = new File(ProvideXBuilder.covertSrcPathToDestAbsolutePath(prog, project));
			compiled.getParentFile().mkdirs();
			Files.write(compiled.toPath(), "0010 PRINT \"LOADED\"\n0020 END\n".getBytes());
			// The host must be running before either action sends it a request.
			EventManager.confirmJavXIsRunning();

			// The one-element array lets the first UI block hand the opened editor to the second
			// one.
			IEditorPart[] editor = new IEditorPart[1];
			TestApplication.ui(() -> {
				try {
					editor[0] = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), prog, PvxEditor.ID);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				RunITAction1 runIt = new RunITAction1();
				// The action works on the editor passed here; its first argument is null.
				runIt.setActiveEditor(null, editor[0]);
				runIt.run(null);
			});
			String console = waitForConsole("HELLO FROM RUN IT");
			assertTrue(console, console.contains("HELLO FROM RUN IT"));

			TestApplication.ui(() -> {
				LoadProgramAction load = new LoadProgramAction();
				load.setActivePart(null, editor[0]);
				load.run(null);
			});
			// The expected console line names the absolute path of the hand-written compiled file.
			console = waitForConsole("Loaded " + compiled.getPath());
			assertTrue(console, console.contains("Loaded " + compiled.getPath()));
		} finally {
			// Cleanup runs even when an assertion fails: the host is shut down, editors are closed
			// without saving, and the project is deleted.
			EventManager.shutDownHost();
			TestApplication.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			PvxProjects.delete(project);
		}
	}

	/**
	 * J27: the ProvideX console action with no Navigator in the page does nothing.
	 */
	@Test
	public void consoleActionWithoutNavigatorDoesNothing() {
		// The test has no assertion, so it passes when run completes without throwing.
		TestApplication.ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference navigator = page.findViewReference(IPageLayout.ID_RES_NAV);
			// The Navigator is hidden when present, so the action always meets a page without one.
			if (navigator != null)
				page.hideView(navigator);
			ProvideX console = new ProvideX();
			console.init(page.getWorkbenchWindow());
			// The action passed in is anonymous and overrides only getId, which returns the
			// console view's id.
			console.run(new Action() {
				public String getId() {
					return "com.elderix.ooadide.actions.ProvideXConsoleView";
				}
			});
		});
	}

	/**
	 * J27: Dictionary Maintenance and Dictionary Data Class, started directly with the request
	 * socket as their handling socket, list the output folder's keyed files in the ProvideX console.
	 */
	@Test
	public void dictionaryToolsReportInTheConsole() throws Exception {
		IProject project = PvxProjects.create("DictTools");
		try {
			// cust.dat is written into the project's output directory with a "[Pvxkey]" first line
			// and one data line, which matches the "1 records" the console wait expects.
			String out = RunUtil.getOutputDirectory(project);
			Files.write(Paths.get(out, "cust.dat"), "[Pvxkey] data\nC1\n".getBytes());
			RunUtil.runDictMaint(project, out, "");
			String console = waitForConsole("cust.dat: 1 records");
			// The console must name the dictionary command together with the output path.
			assertTrue(console, console.contains("CALL_DICTMAINT " + out + ":"));
			RunUtil.runDictDataClass(project, out, "");
			console = waitForConsole("NOMADS_dictDataClass " + out + ":");
			assertTrue(console, console.contains("NOMADS_dictDataClass " + out + ":"));
		} finally {
			PvxProjects.delete(project);
		}
	}
}
