/*
 * Checks where the parameter info for MID( stays valid along a line that holds a nested POS( call,
 * a string literal containing ")", and a second line.
 */
package com.elderix.ooadide.editors;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.tests.TestApplication;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class PvxParameterListValidatorTest {
	private static final String LINE = "X=MID(A$,POS(\")\"=B$),2)+1\nPRINT X";

	@Test
	public void staysValidUntilTheListsOwnClosingBracket() {
		// open is 6, the offset just after the first '('; install is given it as the start of the
		// parameter list.
		int open = LINE.indexOf('(') + 1;
		// at '(' + 1, past the nested POS( ... ) and its ")" literal, after the list's ')', before
		// the '(', on the next line
		int[] offsets = { open, LINE.indexOf(",2"), LINE.indexOf("+1"), open - 1, LINE.indexOf("PRINT") };
		StringBuilder valid = new StringBuilder();
		TestApplication.ui(() -> {
			Shell shell = new Shell();
			TextViewer viewer = new TextViewer(shell, SWT.NONE);
			viewer.setDocument(new Document(LINE));
			PvxParameterListValidator validator = new PvxParameterListValidator();
			validator.install(null, viewer, open);
			for (int offset : offsets) {
				valid.append(validator.isContextInformationValid(offset) ? 'y' : 'n');
			}
			shell.dispose();
		});
		// Each offset gives one letter. The info is valid at open and at ",2", and invalid after
		// the list's ')', before the '(' and on the next line.
		assertEquals("yynnn", valid.toString());
	}
}
