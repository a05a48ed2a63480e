/*
 * Checks that changing a ProvideX property of a program rewrites the value on its tag line in the
 * source. The first test does this through the property page, the second through
 * RenamePropertyProcessor directly. In the first test, Dialogs.answer presses OK on the wizard
 * that the page's OK opens and returns the wizard's label texts. The second test builds two
 * ResourcePropertyInfo objects on separate IFile handles of one file and performs the processor's
 * change without a condition check. Both decode the file's bytes as ISO-8859-1 and compare them
 * exactly, so line ends and untouched lines are checked too.
 */
package com.elderix.ooadide.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.properties.refactoring.core.RenamePropertyProcessor;
import com.elderix.ooadide.properties.refactoring.core.ResourcePropertyInfo;
import com.elderix.ooadide.properties.refactoring.tagresolver.PvxtagResolver;
import com.elderix.ooadide.tests.Dialogs;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.junit.Test;

public class PropertyTagRefactoringTest {

	/**
	 * J15: a new password entered on the ProvideX property page of a program rewrites the value of
	 * its "! ** @PASSWORD" line through the rename-property refactoring wizard the page opens.
	 * The tag's offset counts each line's own line end: the source has both \r\n and \n.
	 */
	@Test
	public void newPasswordOnThePageRewritesThePasswordTagLine() throws Exception {
		// the page accepts only a project with a working ProvideX executable
		IProject project = PvxProjects.create("PropTag");
		// The project is deleted in finally even when an assertion fails.
		try {
			IFile program = project.getFile("src/demo.pvx");
			// The first line ends in \r\n and the later ones in \n. An offset computed with one
			// fixed line-end width would therefore miss the tag value by one character.
			program.create(new ByteArrayInputStream("0010 REM demo\r\n0015 REM made here\n! ** @PASSWORD old\n0020 END\n"
					.getBytes(StandardCharsets.ISO_8859_1)), true, null);

			boolean[] ok = new boolean[1];
			// A null title lets the watcher press OK in any visible shell that has an enabled OK
			// button. The property dialog is only created, never opened, so that shell is not
			// visible and its OK is not pressed.
			String wizard = Dialogs.answer(null, "OK", () -> {
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), program,
						"com.elderix.ooadide.properties.ProvideXPropertyPage", null, null);
				dialog.create();
				PropertyPage page = (PropertyPage) dialog.getSelectedPage();
				Control label = Dialogs.find(page.getControl(),
						c -> c instanceof Label && "&Password:".equals(((Label) c).getText()));
				// The password Text is taken as the second child of the label's parent, which
				// holds only while the label is that parent's first child.
				Control[] row = label.getParent().getChildren();
				((Text) row[1]).setText("newpw");
				ok[0] = page.performOk();
				dialog.close();
			});
			assertTrue(ok[0]);
			// String.valueOf turns a null wizard text into "null" in the failure message.
			assertTrue(String.valueOf(wizard), wizard != null && wizard.contains("Source files require modification"));
			// Only the tag's value changes; both line-end styles and the other lines stay byte for
			// byte.
			assertEquals("0010 REM demo\r\n0015 REM made here\n! ** @PASSWORD newpw\n0020 END\n",
					new String(program.getContents().readAllBytes(), StandardCharsets.ISO_8859_1));
		} finally {
			PvxProjects.delete(project);
		}
	}

	/** Two renames in one file, their infos holding distinct handles of it, both rewrite their tag. */
	@Test
	public void renamesThroughDistinctHandlesOfOneFileAreAllApplied() throws Exception {
		IProject project = PvxProjects.create("PropTagHandles");
		try {
			IFile program = project.getFile("src/demo.pvx");
			program.create(new ByteArrayInputStream("! ** @PASSWORD old\n! ** @OWNER own\n0010 END\n"
					.getBytes(StandardCharsets.ISO_8859_1)), true, null);
			// getFile gives a second handle object for the same path, so the two infos do not
			// share one IFile instance.
			IFile sameProgram = project.getFile("src/demo.pvx");
			// Both offsets are computed on the original text, before either edit is applied.
			ResourcePropertyInfo[] infos = {
					new ResourcePropertyInfo("passwordPreference", "newpw", program, PvxtagResolver.getOffsetOfTag(program, "passwordPreference")),
					new ResourcePropertyInfo("ownerCodePreference", "OWN", sameProgram, PvxtagResolver.getOffsetOfTag(sameProgram, "ownerCodePreference")) };
			new RenamePropertyProcessor(infos).createChange(new NullProgressMonitor()).perform(new NullProgressMonitor());
			assertEquals("! ** @PASSWORD newpw\n! ** @OWNER OWN\n0010 END\n",
					new String(program.getContents().readAllBytes(), StandardCharsets.ISO_8859_1));
		} finally {
			PvxProjects.delete(project);
		}
	}
}
