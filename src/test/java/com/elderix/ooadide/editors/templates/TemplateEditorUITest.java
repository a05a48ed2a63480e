/*
 * Checks that the template store holds the class definition and header templates, that the header
 * uses each listed variable, and that evaluating the header in the pvx context type leaves no
 * variable unresolved.
 */
package com.elderix.ooadide.editors.templates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.junit.Test;

public class TemplateEditorUITest {

	@Test
	public void headerTemplateComesFromPluginXmlAndResolvesInThePvxContext() throws Exception {
		TemplateStore store = TemplateEditorUI.getDefault().getTemplateStore();
		// For the class definition template only its presence is checked.
		assertNotNull(store.getTemplateData("com.elderix.ooadide.editors.templates.classdeftemplate"));
		Template header = store.getTemplateData("com.elderix.ooadide.editors.templates.headertemplate").getTemplate();
		// the variables PvxNewProgramPropertiesWizardPage.resolvePvxVariables replaces
		for (String var : new String[] { "date", "user", "pvx_password", "pvx_owner", "pvx_flags",
				"pvx_linenumbsreq", "pvx_outputfile", "pvx_newline" }) {
			assertTrue(var, header.getPattern().contains("${" + var + "}"));
		}
		TemplateContextType type = TemplateEditorUI.getDefault().getContextTypeRegistry()
				.getContextType("com.elderix.ooadide.editors.templates.pvx");
		// The header is evaluated against an empty Document at offset 0 with length 0.
		String text = new DocumentTemplateContext(type, new Document(), 0, 0).evaluate(header).getString();
		assertFalse(text, text.contains("${"));
		// The user variable resolves to the JVM's user.name property, and lines end in "\r\n".
		assertTrue(text, text.contains(" by " + System.getProperty("user.name") + "\r\n"));
		// no ProvideX editor is open, so the property resolvers give ""
		assertTrue(text, text.contains("! ** @OWNER \r\n! ** @FLAGS \r\n"));
	}
}
