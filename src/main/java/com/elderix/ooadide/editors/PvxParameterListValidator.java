package com.elderix.ooadide.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Keeps the parameter information of a keyword shown while the caret stays inside the parameter
 * list that was opened by the '(' in front of the install offset.
 */
public class PvxParameterListValidator implements IContextInformationValidator {

	private ITextViewer fViewer;
	private int fInstallOffset;

	public void install(IContextInformation info, ITextViewer viewer, int offset) {
		fViewer = viewer;
		fInstallOffset = offset;
	}

	/**
	 * Valid from the install offset up to the ')' that closes the list. Brackets opened after the
	 * install offset must close first, brackets inside "..." literals do not count, and a line end
	 * ends the statement and so the list. For "MID(A$,POS(" the list of MID stays valid.
	 */
	public boolean isContextInformationValid(int offset) {
		if (fViewer == null || offset < fInstallOffset)
			return false;
		try {
			String text = fViewer.getDocument().get(fInstallOffset, offset - fInstallOffset);
			int depth = 0;
			boolean inLiteral = false;
			for (int x = 0; x < text.length(); x++) {
				char ch = text.charAt(x);
				if (ch == '\n' || ch == '\r')
					return false;
				if (ch == '"') {
					inLiteral = !inLiteral;
				} else if (!inLiteral && ch == '(') {
					depth++;
				} else if (!inLiteral && ch == ')') {
					if (depth == 0)
						return false;
					depth--;
				}
			}
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}
}
