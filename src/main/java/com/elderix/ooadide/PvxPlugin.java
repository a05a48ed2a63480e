/*
 * Declares what a contributing plugin supplies: a helper script path, an identifier,
 * properties-file arguments and a preference store.
 */
package com.elderix.ooadide;

import java.util.Hashtable;

import org.eclipse.jface.preference.IPreferenceStore;

public interface PvxPlugin {
	public String getPvxHelperPath();

	public String getPluginId();

	Hashtable getArgsFromProperties(String propFile);

	public IPreferenceStore getPreferenceStore();
}
