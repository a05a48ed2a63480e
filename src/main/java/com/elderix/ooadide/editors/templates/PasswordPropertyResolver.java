/*
 * Resolves a template variable to the active Pvx editor file's "passwordPreference" persistent
 * property, or to an empty string.
 */
package com.elderix.ooadide.editors.templates;

import org.eclipse.jface.text.templates.TemplateContext;

public class PasswordPropertyResolver extends PvxPropertyResolver {

	protected String resolve(TemplateContext context) {
		return super.resolvePropertyOnFile("passwordPreference", context);
	}
}
