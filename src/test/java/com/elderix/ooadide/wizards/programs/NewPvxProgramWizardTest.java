/*
 * Makes one ProvideX-nature project per class, with a src folder, a src-link property and an owner
 * code, and confirms the host is running. Each test runs a new-program or new-class wizard with
 * src selected. The finish helper reads back the created file's text so the tests can check its
 * header lines and the class block. A third test only checks that an output name containing a
 * separator leaves canFinish false. After all tests the host is shut down, open editors are closed
 * without saving, the project is deleted and autobuilding is turned back on.
 */
package com.elderix.ooadide.wizards.programs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.TestApplication;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4 and J5: a new program starts with the header template filled from its properties, a new
 * class adds the DEF CLASS block.
 */
public class NewPvxProgramWizardTest {
	/**
	 * Static because the BeforeClass and AfterClass methods share them; every test creates its
	 * file in the same src folder under a different name.
	 */
	private static IProject project;
	private static IFolder src;

	@BeforeClass
	public static void pvxProjectWithSourceFolder() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		wsDesc.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("PvxNewProgram");
		project.create(null);
		project.open(null);
		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(new String[] { "com.elderix.ooadide.provideXNature" });
		project.setDescription(desc, null);
		// "OWN1" is the owner code the tests expect to find in the @OWNER header line.
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"), "src");
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "ownerCodePreference"), "OWN1");
		src = project.getFolder("src");
		src.create(true, true, null);
		EventManager.confirmJavXIsRunning();
	}

	@AfterClass
	public static void removeProject() throws Exception {
		EventManager.shutDownHost();
		// With false, closeAllEditors closes open editors without saving them, before the project
		// is deleted.
		TestApplication.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		project.delete(true, null);
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		wsDesc.setAutoBuilding(true);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
	}

	private static String finish(NewPvxProgramWizard wizard, String fileName) throws Exception {
		TestApplication.ui(() -> {
			// Selecting src in init tells the wizard where the new file goes.
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(src));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			wizard.newFilePage.setFileName(fileName);
			// performFinish's result is not checked; if no file is made, getContents on the
			// missing file throws and the test fails.
			wizard.performFinish();
			dialog.close();
		});
		try (InputStream in = src.getFile(fileName).getContents()) {
			// The bytes are decoded with the platform's default charset; the header lines are
			// expected to end in CRLF.
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void newProgramStartsWithTheHeaderOfItsProperties() throws Exception {
		String text = finish(new NewPvxProgramWizard(), "main.pvx");
		// The header's first line must start with "! ** Created ".
		assertTrue(text, text.startsWith("! ** Created "));
		assertTrue(text, text.contains("\r\n! ** @OWNER OWN1\r\n"));
		assertTrue(text, text.contains("\r\n! ** @OUTPUTFILE main.pvx\r\n"));
	}

	@Test
	public void newClassAddsTheDefClassBlock() throws Exception {
		String text = finish(new NewPvcCreationWizard(), "Invoice.pvc");
		assertTrue(text, text.contains("\r\n! ** @OWNER OWN1\r\n"));
		assertTrue(text, text.contains("DEF CLASS \"Invoice\""));
		assertTrue(text, text.contains("\r\nEND DEF\r\n"));
	}

	/** An output name with a separator keeps the wizard from finishing. */
	@Test
	public void invalidOutputNameKeepsTheWizardFromFinishing() throws Exception {
		NewPvxProgramWizard wizard = new NewPvxProgramWizard();
		boolean[] canFinish = new boolean[1];
		TestApplication.ui(() -> {
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(src));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			wizard.newFilePage.setFileName("named.pvx");
			// "out/named" contains a path separator, so the wizard must refuse to finish.
			wizard.getPvxWizPage().outputFileNameText.setText("out/named");
			// canFinish is read while the dialog is still open, before it is closed.
			canFinish[0] = wizard.canFinish();
			dialog.close();
		});
		assertFalse(canFinish[0]);
	}
}
