package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Double-click selects the word around the click. A word is made of letters, digits, '_' and the
 * '$' and '%' that end string and integer variable names, so "A$" is one word.
 */
public class XMLDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer part) {
		int pos = part.getSelectedRange().x;
		if (pos < 0)
			return;
		IDocument doc = part.getDocument();
		try {
			int start = pos;
			while (start > 0 && isWordPart(doc.getChar(start - 1)))
				start--;
			int end = pos;
			while (end < doc.getLength() && isWordPart(doc.getChar(end)))
				end++;
			// A click between two non-word characters leaves the selection as it is.
			if (end > start)
				part.setSelectedRange(start, end - start);
		} catch (BadLocationException e) {
			// the click offset lies outside the document: nothing to select
		}
	}

	private boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '%';
	}
}
