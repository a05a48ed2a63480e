/*
 * Resolves a template variable to the active Pvx editor file's "P_OUTPUT_FILE_NAME" persistent
 * property, or to an empty string.
 */
package com.elderix.ooadide.editors.templates;

import org.eclipse.jface.text.templates.TemplateContext;

public class OutputPropertyResolver  extends PvxPropertyResolver{

	protected String resolve(TemplateContext context) {
		return super.resolvePropertyOnFile("P_OUTPUT_FILE_NAME", context);
	}
}
