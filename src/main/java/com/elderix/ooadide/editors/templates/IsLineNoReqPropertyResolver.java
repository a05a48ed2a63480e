/*
 * Resolves a template variable to the "isLineNumbersRequiredPreference" persistent property of the
 * file in the active Pvx editor, or to an empty string when it is unavailable.
 */
package com.elderix.ooadide.editors.templates;

import org.eclipse.jface.text.templates.TemplateContext;

public class IsLineNoReqPropertyResolver extends PvxPropertyResolver {

	/**
	 * @see org.eclipse.jface.text.templates.TemplateVariableResolver#resolve(TemplateContext)
	 */
	protected String resolve(TemplateContext context){
		return super.resolvePropertyOnFile("isLineNumbersRequiredPreference", context);
	}
}
