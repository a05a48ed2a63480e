/*
 * Gives static, string-based access to the plug-in's preference store: each method fetches the
 * store again and reads or writes one key, with boolean settings passed in and out as text.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceManager { 

	/*
	 * Accessor Methods
	 */

	public static String getBoolean (String id) {
		// A key with no stored value and no default reads as false, which becomes "false".
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		boolean retBool = store.getBoolean(id);
		return Boolean.toString(retBool);
	}
	
	
	public static String getDefaultBoolean (String id) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		boolean retBool = store.getDefaultBoolean(id);
		return Boolean.toString(retBool);
	}
	
	
	public static String getString ( String id ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		// Returns the empty string for a key that has neither a stored value nor a default.
		return store.getString(id);
	}
	
	
	public static String getDefaultString ( String id ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		return store.getDefaultString(id);
	}
	

	public static void setString ( String id, String value ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		store.setValue(id, value);
	}
	
	
	public static void setDefaultString ( String id, String value ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		store.setDefault(id, value);
	}
	
	
	public static void setBoolean ( String id, String value ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
		// including null, stores false.
		boolean newVal = Boolean.parseBoolean(value);
		store.setValue(id, newVal);
	}
	
	
	public static void setDefaultBoolean ( String id, String value ) {
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		boolean newVal = Boolean.parseBoolean(value);
		store.setDefault(id, newVal);
	}
}
