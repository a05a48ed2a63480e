package com.elderix.ooadide.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.preferences.UserPrefElement;
import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.PvxUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.junit.Test;

public class ProvideXPropertyPageTest {

	/** The Text that follows the label on the page, as addUserPropToPage lays them out. */
	private static Text fieldAfter(Control control, String label) {
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int x = 0; x < children.length; x++) {
				if (children[x] instanceof Label && label.equals(((Label) children[x]).getText())) {
					return (Text) children[x + 1];
				}
				Text found = fieldAfter(children[x], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * J30: the ProvideX property page of a project shows the user-defined project properties of
	 * resourceproperties.properties, and OK stores them on the project, where RunUtil reads them.
	 */
	@Test
	public void userDefinedProjectPropertyIsStoredOnTheProject() throws Exception {
		// the page accepts only a project with a working ProvideX executable
		IProject project = PvxProjects.create("PropPage");
		try {
			boolean[] ok = new boolean[1];
			TestApplication.ui(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project,
						"com.elderix.ooadide.properties.ProvideXPropertyPage", null, null);
				dialog.create();
				PropertyPage page = (PropertyPage) dialog.getSelectedPage();
				fieldAfter(page.getControl(), "NOMADS alternate INI file").setText("/opt/pvx/nomads.ini");
				ok[0] = page.performOk();
				dialog.close();
			});
			assertTrue(ok[0]);
			assertEquals("/opt/pvx/nomads.ini", PvxUtil.getFileProperty(project, "_NOMADS_AltIni"));
		} finally {
			PvxProjects.delete(project);
		}
	}

	/** Opens the resource's ProvideX property page, hands it to the code and closes the dialog. */
	private static void onPage(IResource resource, Consumer<ProvideXPropertyPage> code) {
		TestApplication.ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), resource,
					"com.elderix.ooadide.properties.ProvideXPropertyPage", null, null);
			dialog.create();
			try {
				code.accept((ProvideXPropertyPage) dialog.getSelectedPage());
			} finally {
				dialog.close();
			}
		});
	}

	/** Restore Defaults empties a user-defined text property that has no default. */
	@Test
	public void restoreDefaultsEmptiesAUserDefinedTextWithoutDefault() throws Exception {
		IProject project = PvxProjects.create("PropPageDefaults");
		ProvideXOOADPlugin.getUserResourceProps().put("_NoDefault",
				new UserPrefElement("_NoDefault", 1, "", null, "true", "PROJECT", "No default"));
		try {
			String[] text = new String[1];
			onPage(project, page -> {
				Text field = fieldAfter(page.getControl(), "No default");
				field.setText("typed");
				page.performDefaults();
				text[0] = field.getText();
			});
			assertEquals("", text[0]);
		} finally {
			ProvideXOOADPlugin.getUserResourceProps().remove("_NoDefault");
			PvxProjects.delete(project);
		}
	}

	/**
	 * A program's page stays invalid for an executable that is not one while a good output name is
	 * entered, and for an output name that is not one while a good executable is entered.
	 */
	@Test
	public void pageStaysInvalidWhileTheExecutableOrTheOutputNameIsNot() throws Exception {
		IProject project = PvxProjects.create("PropPageExe");
		try {
			IFile program = project.getFile("src/demo.pvx");
			program.create(new ByteArrayInputStream("0010 END\n".getBytes()), true, null);
			boolean[] valid = new boolean[2];
			onPage(program, page -> {
				fieldAfter(page.getControl(), "&ProvideX Executable:").setText("/no/such/pvx");
				fieldAfter(page.getControl(), "Output file &name:").setText("other");
				valid[0] = page.isValid();
				fieldAfter(page.getControl(), "Output file &name:").setText("out/other");
				fieldAfter(page.getControl(), "&ProvideX Executable:").setText(new File("stubs/pvx/pvx").getAbsolutePath());
				valid[1] = page.isValid();
			});
			assertFalse(valid[0]);
			assertFalse(valid[1]);
		} finally {
			PvxProjects.delete(project);
		}
	}
}
