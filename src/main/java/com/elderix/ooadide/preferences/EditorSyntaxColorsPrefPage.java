/*
 * Ties the workbench preference page lifecycle to an EditorColorsConfigurationBlock. init hands
 * the block the plug-in's store, and createContents builds the block's controls before
 * initializing them. OK and Defaults go to the block before the base page handles them.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the editor's syntax colours: the page around
 * EditorColorsConfigurationBlock, which edits the plug-in's store and each keyword contributor's.
 */
public class EditorSyntaxColorsPrefPage extends PreferencePage implements IWorkbenchPreferencePage {
	private EditorColorsConfigurationBlock fBlock;

	public void init(IWorkbench workbench) {
		setPreferenceStore(ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore());
		// The block is made only in init, so createContents, performOk and performDefaults need
		// init to have run first.
		fBlock = new EditorColorsConfigurationBlock(getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Control control = fBlock.createControl(parent);
		// Called after createControl so that the controls it fills already exist.
		fBlock.initialize();
		return control;
	}

	public boolean performOk() {
		fBlock.performOk();
		return super.performOk();
	}

	protected void performDefaults() {
		fBlock.performDefaults(getPreferenceStore());
		super.performDefaults();
	}
}
