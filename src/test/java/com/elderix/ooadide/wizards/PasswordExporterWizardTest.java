/*
 * Runs the password export and import wizards end to end against one ProvideX project whose two
 * programs, one of them in a linked folder, carry a passwordPreference persistent property. The
 * export result is read back as a properties file. That file is then rewritten and fed to the
 * import wizard, and the test checks which program properties changed. Both wizards go through the
 * finish helper, which opens each in a real dialog on the UI thread. Autobuilding is off for the
 * run; the finally block shuts the host down, deletes the project and turns autobuilding back on
 * whether or not an assertion failed.
 */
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
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class PasswordExporterWizardTest {

	/** Opens the wizard, enters the file on its page and presses Finish; what performFinish returned. */
	private static <W extends Wizard & IWorkbenchWizard> boolean finish(W wizard, String file) throws Exception {
		// A one-element array carries performFinish's result out of the lambda, because a lambda
		// can only capture effectively final locals.
		boolean[] finished = new boolean[1];
		TestApplication.ui(() -> {
			// init has to run before the dialog is made, and dialog.create() builds the wizard's
			// pages, so the cast of page 0 below only works after create.
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			((WizardPasswordPage) wizard.getPages()[0]).destinationNameField.setText(file);
			// performFinish is called directly instead of through the dialog's button, so the
			// dialog is still open afterwards and is closed explicitly.
			finished[0] = wizard.performFinish();
			dialog.close();
		});
		return finished[0];
	}

	/**
	 * J7: the export wizard sends the host the file (with the .properties suffix the page adds)
	 * and the ProvideX projects, and the host writes their program passwords there, those in a
	 * linked folder too. The import wizard has the host set each password of a listed project on
	 * its file, in a linked folder too; an entry naming another project changes nothing here.
	 */
	@Test
	public void exportWritesTheProjectsPasswordsThroughTheHost() throws Exception {
		// The preference gets an absolute path, resolved against the test's working directory.
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsDesc = workspace.getDescription();
		// With autobuilding off, no build runs while the test creates and edits resources.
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
			// The password is stored under the qualifier com.elderix.ooadide and the key
			// passwordPreference; its value is what the export must write for a.pvx.
			prog.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference"), "secret");
			IFolder linked = project.getFolder("linked");
			// The link target is a fresh temporary directory outside the workspace, yet the
			// exported key for b.pvx is still its workspace path, PwdExport/linked/b.pvx.
			linked.createLink(Files.createTempDirectory("linked").toUri(), 0, null);
			IFile linkedProg = linked.getFile("b.pvx");
			linkedProg.create(new ByteArrayInputStream("0010 END\n".getBytes()), true, null);
			linkedProg.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference"), "linked");
			EventManager.confirmJavXIsRunning();

			// The path is passed without a suffix; the page adds .properties, so the file read
			// back is out + ".properties".
			String out = Files.createTempDirectory("export") + "/passwords";
			assertTrue(finish(new PasswordExporterWizard(), out));
			Properties exported = new Properties();
			try (FileInputStream in = new FileInputStream(out + ".properties")) {
				exported.load(in);
			}
			// Keys are workspace paths made of the project name followed by the file's path in the
			// project.
			assertEquals("secret", exported.getProperty("PwdExport/a.pvx"));
			assertEquals("linked", exported.getProperty("PwdExport/linked/b.pvx"));

			// The rewritten file names two programs, but its project list holds only PwdExport
			// (with a trailing semicolon), so of the 2 entries just 1 is in a listed project.
			Files.write(new File(out + ".properties").toPath(), ("PwdExport/linked/b.pvx=imported\n"
					+ "PwdOther/a.pvx=other\n~~List_of_Projects_in_File~~=PwdExport;\n").getBytes());
			assertTrue(finish(new ImportPasswordsWizard(), out + ".properties"));
			// Only the password set in a listed project counts.
			String console = ToolActionsTest.waitForConsole("IMPORT of 1 program passwords: " + out);
			assertTrue(console, console.contains("IMPORT of 1 program passwords: " + out));
			assertEquals("imported", linkedProg.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference")));
			// a.pvx has no entry in the rewritten file, so its exported password "secret" is left
			// as it was.
			assertEquals("secret", prog.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "passwordPreference")));
		} finally {
			EventManager.shutDownHost();
			project.delete(true, null);
			wsDesc.setAutoBuilding(true);
			workspace.setDescription(wsDesc);
		}
	}
}
