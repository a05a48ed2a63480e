/*
 * Registers default values for the plug-in's dialog, build, editor, syntax-colour and import
 * settings in its preference store, then asks the plug-in to apply its configuration. The Eclipse
 * runtime calls initializeDefaultPreferences on this AbstractPreferenceInitializer subclass, and
 * that call also stores the instance in a static field so other code can reach it. A default only
 * takes effect for keys with no stored value, except for two keys whose current value this method
 * overwrites as well.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * Assigned only inside initializeDefaultPreferences, so it, and therefore
	 * getPreferenceInitializer, is null until the runtime has run this initializer.
	 */
	public static PreferenceInitializer thisInitializer = null;
	/**
	 * One shared background default for all eight syntax categories.
	 */
	public static final RGB WHITE = new RGB (255, 255, 255);

	
	public static PreferenceInitializer getPreferenceInitializer() {return thisInitializer;}

	public void initializeDefaultPreferences() {
		thisInitializer = this;
		// Every default below goes into this single store, obtained through the plug-in's static
		// instance accessor.
		IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
		
		store.setDefault(PreferenceConstants.P_INTERNAL_DIALOGUES, true);

		store.setDefault(PreferenceConstants.P_5D, false);
		// Calling setValue as well as setDefault overwrites any value the user saved for P_5D with
		// false each time defaults are initialized.
		store.setValue(PreferenceConstants.P_5D, false);

		store.setDefault(PreferenceConstants.P_PATH, "");
		
		store.setDefault(PreferenceConstants.P_STRING, "");
		// P_BOOLEAN holds the same key as P_DOSTYLECHECK, and P_STRING the same as P_CODECHECKER,
		// so these two lines also set the defaults for those constants.
		store.setDefault(PreferenceConstants.P_BOOLEAN, false);

		store.setDefault(PreferenceConstants.P_OWNERCODE, "");
		store.setDefault(PreferenceConstants.P_OWNERCODEFLAGS, "");
		store.setDefault(PreferenceConstants.P_PASSWORD, "");
		store.setDefault(PreferenceConstants.P_ISRESOURCE, false);
		store.setDefault(PreferenceConstants.P_ISLINE_NUMBS_REQUIRED, false);
		store.setDefault(PreferenceConstants.P_ISCHECKING_FILE_EXTIONS, true);

		store.setDefault(PreferenceConstants.P_BUILD_RESOURCES, true);
		store.setDefault(PreferenceConstants.P_BUILD_DATAFILES, true);
		store.setDefault(PreferenceConstants.P_BUILD_FILES_NO_EXT, false);

		store.setDefault(PreferenceConstants.P_EDITOR_CODE_FOLDING, false);
		// As with P_5D, this resets any stored code-folding choice to false on each run, not just
		// the default.
		store.setValue(PreferenceConstants.P_EDITOR_CODE_FOLDING, false);
		store.setDefault(PreferenceConstants.P_EDITOR_SMART_INDENT, true);
		store.setDefault(PreferenceConstants.P_EDITOR_SMART_PASTE, false);
		store.setDefault(PreferenceConstants.P_EDITOR_SMART_BRACES, true);

		store.setDefault(PreferenceConstants.P_EDITOR_COMMENTS_BOLD, false);
		// PreferenceConverter stores an RGB as text listing its three components, so the colour
		// keys hold strings; read them back with PreferenceConverter.getColor rather than
		// getString.
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_COMMENTS_COLOR, new RGB(0, 128, 128)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_COMMENTS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_COMMENTS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_COMMENTS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_COMMENTS_UNDERLINE, false);

		// Directives and line labels are the only categories that are bold by default.
		store.setDefault(PreferenceConstants.P_EDITOR_DIRECTIVES_BOLD, true);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_DIRECTIVES_COLOR, new RGB(127, 0, 85)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_DIRECTIVES_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_DIRECTIVES_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_DIRECTIVES_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_DIRECTIVES_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_LINELABELS_BOLD, true);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_LINELABELS_COLOR, new RGB(128, 128, 0)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_LINELABELS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_LINELABELS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_LINELABELS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_LINELABELS_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_LITERALS_BOLD, false);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_LITERALS_COLOR, new RGB(0, 128, 0)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_LITERALS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_LITERALS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_LITERALS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_LITERALS_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_MNEMONICS_BOLD, false);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_MNEMONICS_COLOR, new RGB(0, 167, 167)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_MNEMONICS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_MNEMONICS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_MNEMONICS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_MNEMONICS_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_OPERATORS_BOLD, false);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_OPERATORS_COLOR, new RGB(197, 0, 0)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_OPERATORS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_OPERATORS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_OPERATORS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_OPERATORS_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_SYSFUNCTIONS_BOLD, false);
		// System functions and system variables share the foreground (102, 0, 255), so by default
		// only the italic flag on system variables tells them apart.
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_SYSFUNCTIONS_COLOR, new RGB(102, 0, 255)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_SYSFUNCTIONS_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_SYSFUNCTIONS_ITALIC, false);
		store.setDefault(PreferenceConstants.P_EDITOR_SYSFUNCTIONS_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_SYSFUNCTIONS_UNDERLINE, false);

		store.setDefault(PreferenceConstants.P_EDITOR_SYSVARIABLES_BOLD, false);
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_SYSVARIABLES_COLOR, new RGB(102, 0, 255)); 
		PreferenceConverter.setDefault(store, PreferenceConstants.P_EDITOR_SYSVARIABLES_BACKCOLOR, WHITE); 
		store.setDefault(PreferenceConstants.P_EDITOR_SYSVARIABLES_ITALIC, true);
		store.setDefault(PreferenceConstants.P_EDITOR_SYSVARIABLES_STRIKETHROUGH, false);
		store.setDefault(PreferenceConstants.P_EDITOR_SYSVARIABLES_UNDERLINE, false);

		store.setDefault(PreferenceConstants.IS_ADD_EXT_TO_ALL, false);

		store.setDefault(PreferenceConstants.P_IMPORT_STRIP_LINE_NO, false);
		store.setDefault(PreferenceConstants.P_IMPORT_STRIP_LINE_LABEL_PREFIX, "LBL");
		store.setDefault(PreferenceConstants.P_IMPORT_STRIP_LINE_USE_ORIG_NO, false);
		// Two extensions, "pvt" and "pvxsrc", are held in one comma-separated string rather than
		// as separate values.
		store.setDefault(PreferenceConstants.P_DEFAULT_IMPORT_SRCFILE_EXTENSION, "pvt,pvxsrc");
		
		// Runs last, so whatever it reads from the store already sees every default registered
		// above.
		ProvideXOOADPlugin.getPvxPluginInstance().setCongifValues();
	}
}
