package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

public class ExtKeywordCompoundRule extends ExtKeywordRule {

	public ExtKeywordCompoundRule(IWordDetector wordDetector) {
		super(wordDetector);
	}

	/**
	 *  Called by initializeKeywords - adds the word to the store of
	 *  words for checking purposes.  This subclass only accepts compound
	 *  words, i.e. those with an object tick inside the word.
	 */
	@Override
	protected void doKeywordAdd(Token keywordColorToken, String curKyW) {
		// The opposite test to ExtKeywordRule.doKeywordAdd, so each keyword goes to exactly one of
		// the two rules, e.g. "A'B" here.
		if (isCompoundWord(curKyW)) {
				curKyW = formatKeyword(curKyW);
				addWord(curKyW.toUpperCase(), keywordColorToken);
		}
	}
}
