/*
 * Holds the refactoring dialog and input-page strings as public static fields. Each field starts
 * out holding its own name, and none is final, so callers read whatever value is assigned at run
 * time.
 */
package com.elderix.ooadide.properties.refactoring.ui;

public class UITexts {

	public static String renameProperty_refuseDlg_title = "renameProperty_refuseDlg_title"; //$NON-NLS-N$
	public static String renameProperty_refuseDlg_message = "renameProperty_refuseDlg_message"; //$NON-NLS-N$
	
	public static String renamePropertyInputPage_lblNewName = "renamePropertyInputPage_lblNewName"; //$NON-NLS-N$
	public static String renamePropertyInputPage_cbUpdateBundle = "renamePropertyInputPage_cbUpdateBundle"; //$NON-NLS-N$
	public static String renamePropertyInputPage_cbAllProjects = "renamePropertyInputPage_cbAllProjects"; //$NON-NLS-N$
}
