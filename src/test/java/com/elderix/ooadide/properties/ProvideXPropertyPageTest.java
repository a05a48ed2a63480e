package com.elderix.ooadide.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.tests.PvxProjects;
import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.util.PvxUtil;


import org.eclipse.core.resources.IProject;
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
}
