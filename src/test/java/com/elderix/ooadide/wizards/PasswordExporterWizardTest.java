package com.elderix.ooadide.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.actions.ToolActionsTest;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class PasswordExporterWizardTest {

	/**
	 * J7: the export wizard sends the host the file (with the .properties suffix the page adds)
	 * and the ProvideX projects, and the host writes their program passwords there, those in a
	 * linked folder too. The import wizard has the host set each password of a listed project on
	 * its file, in a linked folder too; an entry naming another project changes nothing here.
	 */
	@Test
	public void exportWritesTheProjectsPasswordsThroughTheHost() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsDesc = workspace.getDescription();
		wsDesc.setAutoBuilding(false);
		workspace.setDescription(wsDesc);
		IProject project = workspace.getRoot().getProject("PwdExport");
		try {
			project.create(null);
			project.open(null);
			IProjectDescription desc = project.getDescription();
			desc.setNatureIds(new String[] { "com.elderix.ooadide.provideXNature" });
			project.setDescription(desc, null);
			IFile prog = project.getFile("a.pvx");
			prog.create(new ByteArrayInputStream("0010 END\n".getBytes()), true, null);
			prog.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference"), "secret");
			IFolder linked = project.getFolder("linked");
			linked.createLink(Files.createTempDirectory("linked").toUri(), 0, null);
			IFile linkedProg = linked.getFile("b.pvx");
			linkedProg.create(new ByteArrayInputStream("0010 END\n".getBytes()), true, null);
			linkedProg.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference"), "linked");
			EventManager.confirmJavXIsRunning();

			String out = Files.createTempDirectory("export") + "/passwords";
			boolean[] finished = new boolean[1];
			TestApplication.ui(() -> {
				PasswordExporterWizard wizard = new PasswordExporterWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.create();
				((ExportPasswordsPage) wizard.getPages()[0]).destinationNameField.setText(out);
				finished[0] = wizard.performFinish();
				dialog.close();
			});
			assertTrue(finished[0]);
			Properties exported = new Properties();
			try (FileInputStream in = new FileInputStream(out + ".properties")) {
				exported.load(in);
			}
			assertEquals("secret", exported.getProperty("PwdExport/a.pvx"));
			assertEquals("linked", exported.getProperty("PwdExport/linked/b.pvx"));

			Files.write(new File(out + ".properties").toPath(), ("PwdExport/linked/b.pvx=imported\n"
					+ "PwdOther/a.pvx=other\n~~List_of_Projects_in_File~~=PwdExport;\n").getBytes());
			TestApplication.ui(() -> {
				ImportPasswordsWizard wizard = new ImportPasswordsWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.create();
				((WizardPasswordPage) wizard.getPages()[0]).destinationNameField.setText(out + ".properties");
				finished[0] = wizard.performFinish();
				dialog.close();
			});
			assertTrue(finished[0]);
			ToolActionsTest.waitForConsole("IMPORT of");
			assertEquals("imported", linkedProg.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference")));
			assertEquals("secret", prog.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference")));
		} finally {
			EventManager.shutDownHost();
			project.delete(true, null);
			wsDesc.setAutoBuilding(true);
			workspace.setDescription(wsDesc);
		}
	}
}
