package com.elderix.ooadide.properties.refactoring.core;

import com.elderix.ooadide.refactor.UITexts;

/**
 * Texts of the property rename refactoring core. They are the ones the editor's rename refactoring
 * shows, taken from refactor.UITexts when this class loads.
 */
public class CoreTexts {
	public static String renamePropertyProcessor_name = UITexts.renamePropertyProcessor_name;

	public static String renamePropertyDelegate_noSourceFile = UITexts.renamePropertyDelegate_noSourceFile;
	public static String renamePropertyDelegate_roFile = UITexts.renamePropertyDelegate_roFile;
	public static String renamePropertyDelegate_collectingChanges = UITexts.renamePropertyDelegate_collectingChanges;
}
