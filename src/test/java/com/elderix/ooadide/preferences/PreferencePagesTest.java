/*
 * Opens the plug-in's preference pages in the workbench preference dialog on the UI thread and
 * checks what they show and how they react. openDialog opens the dialog without blocking, so the
 * same UI runnable can inspect the page and close the dialog. open collects a page's label and
 * button texts and records its validity in the static lastValid, which a test reads after open
 * returns. The tests cover the registered page count and content, the refusal of an unlicensed
 * executable, dependents on a validity event, and Restore Defaults on the password page.
 */
package com.elderix.ooadide.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.tests.Dialogs;
import com.elderix.ooadide.tests.TestApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** J29: the ProvideX preference pages. */
public class PreferencePagesTest {
	/**
	 * Written only by open, so it holds the validity of the page opened last; a test must call
	 * open before reading it.
	 */
	private static boolean lastValid;

	/** Opens the workbench's preference dialog on the page, without blocking. */
	private static PreferenceDialog openDialog(String id) {
		// Passing the id as the only displayed id limits the dialog's page tree to this one page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), id, new String[] { id }, null);
		// A blocking open would run the dialog's event loop until the dialog closed, so the caller
		// could never inspect it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Opens the page in the workbench's preference dialog; returns its label texts. */
	private static String open(String id, IPreferencePage[] shown) {
		PreferenceDialog dialog = openDialog(id);
		// The page goes out through the array so that callers keep it after the dialog is closed.
		shown[0] = (IPreferencePage) dialog.getSelectedPage();
		StringBuilder texts = new StringBuilder();
		// A page with no control failed to create its contents; the page id is the assertion
		// message.
		assertNotNull(id, shown[0].getControl());
		Dialogs.texts(shown[0].getControl(), texts, c -> c instanceof Label || c instanceof Button);
		// Validity is read while the dialog is still open, before close below.
		lastValid = shown[0].isValid();
		dialog.close();
		return texts.toString();
	}

	/** Every registered page creates its controls; pvxconfig.properties' entries join their pages. */
	@Test
	public void everyPageOpensWithItsUserDefinedPreferences() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Walks every preference node in pre-order and keeps the plug-in's nodes except the main
		// ProvideX page, which the unlicensed-executable test opens on its own.
		for (Object node : PlatformUI.getWorkbench().getPreferenceManager().getElements(PreferenceManager.PRE_ORDER))
			if (((IPreferenceNode) node).getId().startsWith("com.elderix.ooadide")
					&& !((IPreferenceNode) node).getId().equals(ProvideXPreferencePage.ID))
				ids.add(((IPreferenceNode) node).getId());
		// The list of found ids is the failure message, so a wrong count shows which pages were
		// registered.
		assertEquals(ids.toString(), 10, ids.size());
		StringBuilder builderOptions = new StringBuilder();
		TestApplication.ui(() -> {
			for (String id : ids) {
				String texts = open(id, new IPreferencePage[1]);
				// Only these three pages' texts are joined, and each expected string below must
				// appear somewhere in that joined text.
				if (id.equals("com.elderix.ooadide.BuilderOptions") || id.endsWith("EditorSyntaxColors") || id.endsWith("editoroptions"))
					builderOptions.append(texts);
			}
		});
		assertTrue(builderOptions.toString(), builderOptions.toString().contains("First socket of the host connection"));
		assertTrue(builderOptions.toString(), builderOptions.toString().contains("ProvideX Keywords"));
		assertTrue(builderOptions.toString(), builderOptions.toString().contains("Check code style when building"));
	}

	/** The ProvideX page refuses an executable without a development licence (the stand-in). */
	@Test
	public void providexPageRefusesTheUnlicensedExecutable() throws Exception {
		// The executable path preference is set before the page opens. Dialogs.answer presses OK
		// in the "Invalid ProvideX Executable" dialog raised while open runs, and returns that
		// dialog's label texts.
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IPreferencePage[] page = new IPreferencePage[1];
		String[] texts = new String[1];
		String message = Dialogs.answer("Invalid ProvideX Executable", "OK", () -> texts[0] = open(ProvideXPreferencePage.ID, page));
		assertTrue(message, message.contains("A development license is required."));
		// open recorded the page as invalid after the refused executable.
		assertFalse(lastValid);
		assertTrue(texts[0], texts[0].contains("Trace the executable's version check"));
	}

	/**
	 * A field editor's validity change is no value change: a dependent stays as the controller's
	 * value left it.
	 */
	@Test
	public void validityChangeLeavesDependentsAlone() throws Exception {
		// Registers _SuppressProgramPassword as a dependent of _EclipseBuilderSocket for this
		// test; the finally block removes the entry again so other tests do not see it.
		AbstractProvideXFieldEditorPrefPage.addToDependencies("_EclipseBuilderSocket", "_SuppressProgramPassword");
		boolean[] enabled = new boolean[1];
		try {
			TestApplication.ui(() -> {
				PreferenceDialog dialog = openDialog("com.elderix.ooadide.BuilderOptions");
				try {
					AbstractProvideXFieldEditorPrefPage page = (AbstractProvideXFieldEditorPrefPage) dialog.getSelectedPage();
					StringFieldEditor socket = (StringFieldEditor) page.fieldEditorList.get("_EclipseBuilderSocket");
					// the value 10001 is not "true", so the dependent is disabled
					socket.setStringValue("10001");
					// what the editor sends when its text becomes valid
					page.propertyChange(new PropertyChangeEvent(socket, FieldEditor.IS_VALID, Boolean.FALSE, Boolean.TRUE));
					// The dependent checkbox is found by its text, and its enabled state is taken
					// before the dialog closes.
					enabled[0] = Dialogs.find(page.getControl(), c -> c instanceof Button
							&& "Build without asking for program passwords".equals(((Button) c).getText())).isEnabled();
				} finally {
					dialog.close();
				}
			});
		} finally {
			AbstractProvideXFieldEditorPrefPage.dependentPreferences.remove("_EclipseBuilderSocket");
		}
		// The IS_VALID event must not re-enable the dependent that the value "10001" disabled.
		assertFalse(enabled[0]);
	}

	/** Restore Defaults on the Password Defaults page, which has no output name field, resets the store. */
	@Test
	public void passwordDefaultsPageRestoresDefaults() throws Exception {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		// A value other than the default is stored first, so the assertion can pass only if
		// performDefaults writes the default back to the store.
		store.setValue("ownerCodePreference", "OWN9");
		TestApplication.ui(() -> {
			PreferenceDialog dialog = openDialog("com.elderix.ooadide.preferences.PasswordPreferences");
			try {
				((PasswordPreferences) dialog.getSelectedPage()).performDefaults();
			} finally {
				dialog.close();
			}
		});
		assertEquals(store.getDefaultString("ownerCodePreference"), store.getString("ownerCodePreference"));
	}
}
