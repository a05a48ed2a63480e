/*
 * Static, assignable strings used as labels and messages by the rename-property UI; some hold
 * display text, while others hold their own field name as the value.
 */
package com.elderix.ooadide.refactor;

public class UITexts {
	/**
	 * These values are not display text; each one simply equals its field name.
	 */
	public static String renameProperty_refuseDlg_title = "renameProperty_refuseDlg_title";
	public static String renameProperty_refuseDlg_message = "renameProperty_refuseDlg_message";
	
	public static String renamePropertyInputPage_lblNewName = "New name:";
	public static String renamePropertyInputPage_cbUpdateBundle = "Update references";
	public static String renamePropertyInputPage_cbAllProjects = "Update textual matches in comments and strings";
	
	public static String renamePropertyProcessor_name = "Automated source code modification";

	public static String renamePropertyDelegate_noSourceFile = "renamePropertyDelegate_noSourceFile";
	public static String renamePropertyDelegate_roFile = "renamePropertyDelegate_roFile";
	/**
	 * This message is a fragment that needs something placed before it, such as a name.
	 */
	public static String renamePropertyDelegate_noPropertyKey = "is not a PROPERTY";
	public static String renamePropertyDelegate_collectingChanges = "renamePropertyDelegate_collectingChanges";
	public static String renamePropertyDelegate_checking = "renamePropertyDelegate_checking";
	public static String renamePropertyDelegate_propNotFound = "Rename property not found";
	
}
