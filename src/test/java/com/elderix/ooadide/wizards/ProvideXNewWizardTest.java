/*
 * Checks the two project-creating wizards, one for a new project and one for converting an
 * existing one. Each test opens its wizard in a real dialog on the UI thread through finish, fills
 * the page through a Fill callback once the dialog has built its pages, and requires performFinish
 * to return true. assertProvideXProject then checks what both wizards must produce: the nature,
 * the builder first in the build spec, the compiled folder, the src-link property and the INI
 * file. The Before and After methods switch autobuilding off and back on; After also shuts down
 * the host and deletes the project.
 */
package com.elderix.ooadide.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.PvxUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J2 and J3: the new ProvideX project wizard and the wizard converting an existing project, each
 * finished in its dialog with default folders.
 */
public class ProvideXNewWizardTest {
	/**
	 * removeProject deletes whatever project this holds, so each test assigns it.
	 */
	private IProject project;

	@Before
	public void noAutoBuild() throws Exception {
		// The preference gets an absolute path resolved against the working directory.
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		wsDesc.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
	}

	@After
	public void removeProject() throws Exception {
		EventManager.shutDownHost();
		project.delete(true, null);
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		wsDesc.setAutoBuilding(true);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
	}

	/**
	 * Sets page fields from inside the UI-thread lambda, after dialog.create() has built the pages
	 * and before performFinish.
	 */
	private interface Fill {
		void fill();
	}

	private static void finish(INewWizard wizard, Fill fill) throws Exception {
		TestApplication.ui(() -> {
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			fill.fill();
			// The cast is needed because INewWizard does not declare performFinish.
			assertTrue(((Wizard) wizard).performFinish());
			dialog.close();
		});
	}

	private void assertProvideXProject() throws Exception {
		IProjectDescription desc = project.getDescription();
		assertArrayEquals(new String[] { "com.elderix.ooadide.provideXNature" }, desc.getNatureIds());
		// The builder has to be the first command of the build spec, at index 0, not merely
		// present.
		assertEquals("com.elderix.ooadide.provideXBuilder", desc.getBuildSpec()[0].getBuilderName());
		assertTrue(project.getFolder("compiled").exists());
		assertEquals("src", project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY")));
		// The INI file sits in the project's directory and is named "PVX" plus the project name
		// plus ".INI"; for the project PvxNew that is PVXPvxNew.INI. It must hold exactly one line
		// ending in CRLF.
		File ini = new File(project.getLocation().toFile(), "PVX" + project.getName() + ".INI");
		assertEquals("[Config]\r\n", new String(Files.readAllBytes(ini.toPath())));
	}

	/**
	 * J2: the project gets src and compiled folders, its INI file, the nature and the builder.
	 */
	@Test
	public void newProjectHasItsFoldersIniNatureAndBuilder() throws Exception {
		ProvideXNewWizard wizard = new ProvideXNewWizard();
		// getPvxWizPage's result is cast to ProvidexNewWizardPage to reach its projectNameField.
		finish(wizard, () -> ((ProvidexNewWizardPage) wizard.getPvxWizPage()).projectNameField.setText("PvxNew"));
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("PvxNew");
		// Only this test checks src, because the converted project creates its own src folder
		// before the wizard runs.
		assertTrue(project.getFolder("src").exists());
		assertProvideXProject();
	}

	/**
	 * J3: an existing project with its programs in src becomes a ProvideX project, and the
	 * properties file's program passwords are imported through the host.
	 */
	@Test
	public void existingProjectIsConvertedAndItsPasswordsImported() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Legacy");
		project.create(null);
		project.open(null);
		// The src folder holds the existing program; its filesystem location becomes the wizard's
		// input location.
		project.getFolder("src").create(true, true, null);
		IFile prog = project.getFile("src/prog.pvx");
		prog.create(new ByteArrayInputStream("PRINT \"hi\"\n".getBytes()), true, null);
		File props = File.createTempFile("legacy", ".properties");
		// The file lists Legacy as its only project and gives Legacy/src/prog.pvx the password
		// "secret".
		Files.write(props.toPath(), "~~List_of_Projects_in_File~~=Legacy;\nLegacy/src/prog.pvx=secret\n".getBytes());
		NewFromExisting wizard = new NewFromExisting();
		finish(wizard, () -> {
			NewProjectFromExistingPage page = wizard.getNewProjectPage();
			page.projectNameField.setText("Legacy");
			page.getInputLocationPathField().setText(project.getFolder("src").getLocation().toOSString());
			page.propsField.setText(props.getPath());
			// Asserting completeness here shows the page accepts the name, location and properties
			// path before finishing.
			assertTrue(page.isPageComplete());
		});
		assertProvideXProject();
		// The password may be set only after performFinish returns, so the loop polls up to 50
		// times at 100 ms, about 5 seconds, before the final assertion.
		for (int x = 0; x < 50 && !"secret".equals(PvxUtil.getFileProperty(prog, "passwordPreference")); x++)
			Thread.sleep(100);
		assertEquals("secret", PvxUtil.getFileProperty(prog, "passwordPreference"));
	}
}
