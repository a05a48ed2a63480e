package com.elderix.ooadide.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.PvxElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J16-J18: the ProvideX builder, with the ProvideX stand-in as executable and host, on a project
 * with src and compiled folders.
 */
public class ProvideXBuilderTest {
	private static final String BAD = "INIT:\nNAME$=\"x\"\nPRINT \"open\nX=(1+2\nGOSUB NOWHERE\nGOTO 9999\n"
			+ "DEF FNTWICE(A)=A*2\nGOSUB INIT\n";
	private static final String GOOD = "INIT:\nNAME$=\"x\"\nX=(1+2)\nDEF FNTWICE(A)=A*2\nGOSUB INIT\n";
	private IProject project;

	@Before
	public void pvxProject() throws Exception {
		project = PvxProjects.create("PvxBuilderTest");
	}

	@After
	public void removeProject() throws Exception {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		store.setToDefault("booleanPreference");
		store.setToDefault("stringPreference");
		EventManager.shutDownHost();
		TestApplication.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		PvxProjects.delete(project);
	}

	private IFile program(String name, String text) throws Exception {
		IFile file = project.getFile("src/" + name);
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	private List<Integer> markerLines(IFile file, int severity) throws Exception {
		List<Integer> lines = new ArrayList<Integer>();
		for (IMarker marker : file.findMarkers(IMarker.PROBLEM, false, 0))
			if (marker.getAttribute(IMarker.SEVERITY, -1) == severity)
				lines.add(marker.getAttribute(IMarker.LINE_NUMBER, 0));
		Collections.sort(lines);
		return lines;
	}

	/**
	 * J16: a full build marks each error of a program at its line and writes no compiled file for
	 * it; the clean program gets its compiled file and a DOM file with its routines and variables.
	 */
	@Test
	public void fullBuildMarksErrorsAtTheirLinesAndCompilesTheCleanProgramWithItsDom() throws Exception {
		IFile bad = program("bad.pvx", BAD);
		IFile good = program("good.pvx", GOOD);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		assertEquals(Arrays.asList(3, 4, 5, 6), markerLines(bad, IMarker.SEVERITY_ERROR));
		assertFalse(project.getFile("compiled/bad.pvx").getLocation().toFile().exists());
		assertEquals(Collections.emptyList(), markerLines(good, IMarker.SEVERITY_ERROR));
		File compiled = project.getFile("compiled/good.pvx").getLocation().toFile();
		assertTrue(new String(Files.readAllBytes(compiled.toPath())).startsWith("[Pvxprg]"));

		Vector elements = new Vector();
		PvxElement.scanPvxDomLog(ProvideXBuilder.findDomFile(good), good, elements);
		List<String> found = new ArrayList<String>();
		for (Object o : elements)
			found.add(o + " " + ((PvxElement) o).getLineNumber());
		assertEquals(Arrays.asList("INIT 1", "NAME$ 2", "X 3", "FNTWICE(A) 4"), found);
	}

	/**
	 * J16: a file marked as a resource is copied over its output on every build, marked derived,
	 * and copied on to the output folder's test folder.
	 */
	@Test
	public void everyBuildCopiesAResourceOverItsOutputAndIntoTheTestFolder() throws Exception {
		IFile notes = program("notes.txt", "first\n");
		notes.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "isResourcePreference"), "true");
		project.getFolder("tests").create(true, true, null);
		project.getFolder("compiled").setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_TESTFOLDER_LIST"),
				"/PvxBuilderTest/tests");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		notes.setContents(new ByteArrayInputStream("second\n".getBytes()), true, false, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		IFile output = project.getFile("compiled/notes.txt");
		assertTrue(output.isDerived());
		assertEquals("second\n", new String(output.getContents().readAllBytes()));
		assertEquals("second\n", new String(project.getFile("tests/notes.txt").getContents().readAllBytes()));
	}

	/**
	 * J16: an incremental build after a folder under src and a file at the project root are
	 * deleted removes the folder's output and finishes; a project whose output folder was never
	 * set builds into its compiled folder.
	 */
	@Test
	public void incrementalBuildHandlesDeletedFolderAndRootFileAndUnsetOutputFolder() throws Exception {
		project.getFolder("src/lib").create(true, true, null);
		program("lib/a.pvx", GOOD);
		IFile notes = project.getFile("notes.txt");
		notes.create(new ByteArrayInputStream("x\n".getBytes()), true, null);
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(project.getFile("compiled/lib/a.pvx").exists());

		project.getFolder("src/lib").delete(true, null);
		notes.delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertFalse(project.getFolder("compiled/lib").exists());
	}

	/**
	 * J16: a program-format file queued for import while a cancelled build left its flag is
	 * converted back into src by the next build, not left in the output folder.
	 */
	@Test
	public void nextBuildConvertsProgramQueuedBeforeACancel() throws Exception {
		program("good.pvx", GOOD);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IFile tokenized = program("prog.pvx", new String(project.getFile("compiled/good.pvx").getContents().readAllBytes()));
		ProvideXBuilder.checkIsPVXASCII(tokenized);
		ProvideXBuilder.terminatePvxBuilds();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(tokenized.exists());
	}

	/**
	 * J16: a build log in the first layout with many problems for one program marks every one of
	 * them, however the lines fall on the reader's buffer.
	 */
	@Test
	public void everyProblemOfALongFirstLayoutLogIsRead() throws Exception {
		IFile file = program("long.pvx", GOOD);
		StringBuilder log = new StringBuilder("log\nheader\nheader\nheader\n" + file.getLocation() + "\n");
		String text = "an undefined label or a missing bracket in the statement; ";
		for (int x = 0; x < 100; x++)
			log.append("Error ").append(x).append(": ").append(text).append(text).append(text).append("\nLine ").append(x).append("\n");
		Vector msgs = new Vector();
		PvxProblem.scanPvxErrorLogString(log.toString(), file, msgs);
		assertEquals(100, msgs.size());
	}

	/**
	 * J17: Build Selected on the file open in the editor builds that file only.
	 */
	@Test
	public void buildSelectedBuildsTheEditorsFileOnly() throws Exception {
		IFile chosen = program("chosen.pvx", GOOD);
		program("other.pvx", GOOD);
		TestApplication.ui(() -> {
			BuildResourceAction action = new BuildResourceAction();
			try {
				action.setActivePart(null, IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						chosen, PvxEditor.ID));
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
			action.run(null);
		});
		File compiled = project.getFile("compiled/chosen.pvx").getLocation().toFile();
		for (int x = 0; x < 100 && !compiled.exists(); x++)
			Thread.sleep(100);
		Thread.sleep(500);
		assertTrue(compiled.exists());
		assertFalse(project.getFile("compiled/other.pvx").getLocation().toFile().exists());
	}

	/**
	 * J18: with the style check on, the checker's warning becomes a warning marker whose quick fix,
	 * found through the registered resolution generator, writes the keyword in upper case.
	 */
	@Test
	public void styleCheckWarnsAndItsQuickFixCorrectsTheKeyword() throws Exception {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		store.setValue("booleanPreference", true);
		store.setValue("stringPreference", new File("stubs/pvx/pvx").getAbsolutePath());
		IFile file = program("style.pvx", "INIT:\nX=1\nprint X\nGOSUB INIT\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		assertEquals(Arrays.asList(3), markerLines(file, IMarker.SEVERITY_WARNING));
		IMarker marker = file.findMarkers(IMarker.PROBLEM, false, 0)[0];
		String[] text = new String[1];
		TestApplication.ui(() -> {
			IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(marker);
			assertEquals(1, fixes.length);
			fixes[0].run(marker);
			PvxEditor editor = (PvxEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			text[0] = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		});
		assertEquals("INIT:\nX=1\nPRINT X\nGOSUB INIT\n", text[0]);
	}
}
