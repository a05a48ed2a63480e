/*
 * Checks that typing a newline copies the leading whitespace of the line above into the inserted
 * text.
 */
package com.elderix.ooadide.editors.autoindent;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.junit.Test;

public class PvxAutoIndentStrategyTest {

	@Test
	public void newLineKeepsThePreviousLinesIndent() {
		Document doc = new Document("IF A THEN\n\t  PRINT A");
		DocumentCommand cmd = new DocumentCommand() {
		};
		cmd.offset = doc.getLength();
		cmd.text = "\n";
		cmd.doit = true;
		// Both constructor arguments are null. The previous line "\t  PRINT A" starts with a tab
		// and two spaces, which the command's text must now carry after the newline.
		new PvxAutoIndentStrategy(null, null).customizeDocumentCommand(doc, cmd);
		assertEquals("\n\t  ", cmd.text);
	}
}
