/*
 * Runs two wizards on the UI thread against one project, created once for the class with the host
 * connection set up, and removed after the host is shut down. Each test builds its wizard, wraps
 * it in a WizardDialog so the pages exist, fills in a field and calls performFinish directly. It
 * then polls the file system or the workspace for the host's effect, since that effect arrives
 * asynchronously.
 */
package com.elderix.ooadide.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J6 and J7's import: a new NOMADS library is created by the host program; imported program
 * passwords are set on the project's files through the host.
 */
public class NewNomadsLibraryWizardTest {
	/**
	 * Shared by both tests, which touch different resources in it: a linked folder and a.pvx.
	 */
	private static IProject project;

	@BeforeClass
	public static void pvxProjectWithSourceFolder() throws Exception {
		project = PvxProjects.create("PvxNomadsLib");
		EventManager.confirmJavXIsRunning();
	}

	@AfterClass
	public static void removeProject() throws Exception {
		EventManager.shutDownHost();
		PvxProjects.delete(project);
	}

	/** The library is written in the chosen folder's own location, a linked folder's too. */
	@Test
	public void newLibraryIsCreatedByTheHostInALinkedFolder() throws Exception {
		File linked = Files.createTempDirectory("linkedlib").toFile();
		IFolder folder = project.getFolder("linkedlib");
		// The link target is a temp directory outside the workspace, so the library's real
		// location differs from the project's.
		folder.createLink(new Path(linked.getPath()), 0, null);
		TestApplication.ui(() -> {
			NewNomadsLibraryWizard wizard = new NewNomadsLibraryWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(folder));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// create builds the pages, so newFilePage exists before its file name is set.
			dialog.create();
			wizard.newFilePage.setFileName("screens.lib");
			assertTrue(wizard.performFinish());
			dialog.close();
		});
		File lib = new File(linked, "screens.lib");
		assertTrue(lib + " not created", lib.isFile());
		// The first line starts with the same library header that LibViewTest writes.
		assertTrue(Files.readAllLines(lib.toPath()).get(0).startsWith("[Pvxkey]"));
		// the host's refresh shows it in the workspace (the Navigator) without a manual refresh
		for (int x = 0; x < 50 && !folder.getFile("screens.lib").exists(); x++)
			Thread.sleep(100);
		assertTrue(folder.getFile("screens.lib").exists());
	}

	@Test
	public void importSetsThePasswordsOfTheFileOnItsProjectsFiles() throws Exception {
		IFile prog = project.getFile("a.pvx");
		prog.create(new ByteArrayInputStream("0010 END\n".getBytes()), true, null);
		File in = Files.createTempFile("passwords", ".properties").toFile();
		Properties passwords = new Properties();
		passwords.setProperty("~~List_of_Projects_in_File~~", "PvxNomadsLib;");
		// One key lists the projects, separated by semicolons; the other maps a project-relative
		// path to its password.
		passwords.setProperty("PvxNomadsLib/a.pvx", "imported");
		try (FileOutputStream out = new FileOutputStream(in)) {
			passwords.store(out, null);
		}
		boolean[] finished = new boolean[1];
		TestApplication.ui(() -> {
			ImportPasswordsWizard wizard = new ImportPasswordsWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			((WizardPasswordImportPage1) wizard.getPages()[0]).destinationNameField.setText(in.getPath());
			finished[0] = wizard.performFinish();
			dialog.close();
		});
		assertTrue(finished[0]);
		QualifiedName key = new QualifiedName("com.elderix.ooadide", "passwordPreference");
		// Polls up to 50 times at 100 ms, about five seconds, for the host to set the property.
		for (int x = 0; x < 50 && prog.getPersistentProperty(key) == null; x++)
			Thread.sleep(100);
		assertEquals("imported", prog.getPersistentProperty(key));
	}
}
