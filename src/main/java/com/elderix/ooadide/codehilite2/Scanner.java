/*
 * Builds the rule-based scanner that colours ProvideX source. At each offset RuleBasedScanner
 * tries the rules in array order, and the first rule returning a defined token wins, so a
 * character no rule claims gets the scanner's default token. Comment and literal tokens take their
 * style from the preference keys passed to ColourTokenFactory.
 */
package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Rule based scanner for ProvideX source highlighting.
 */
class Scanner extends RuleBasedScanner {

	/**
	 * Creates the scanner and installs its highlighting rules.
	 */
	public Scanner() {
		PvxDirectiveWordRule dirRule = new PvxDirectiveWordRule();
		
		// Two detectors are made with opposite flags: one for the compound keyword rule and one
		// for the plain keyword rule. The compound rule sits earlier in the array, so it is tried
		// first.
		ExtKeywordDetector compoundWordDetector = new ExtKeywordDetector(true);	
		ExtKeywordCompoundRule extCompoundRule = new ExtKeywordCompoundRule(compoundWordDetector);
		
		ExtKeywordDetector wordDetector = new ExtKeywordDetector(false);	
		
		ExtKeywordRule extRule = new ExtKeywordRule(wordDetector);
		
		PvxLineLabelWordRule lineLabelRule = new PvxLineLabelWordRule();

		PvxNumbLiteralRule numbLiteralRule = new PvxNumbLiteralRule();
		PvxMnemonicRule mnemRule = new PvxMnemonicRule();

		Token COMMENT_TOKEN = ColourTokenFactory.makeColorToken("commentsBold", "commentsItalic",
				"commentsColor", "commentsBackColor", "commentsStrike", "commentsUnderline");
		Token LITERAL_TOKEN = ColourTokenFactory.makeColorToken("literalsBold", "literalsItalic",
				"literalsColor", "literalsBackColor", "literalsStrike", "literalsUnderline");

	// Operators are tried before comments, and comments and strings are tried before numbers,
	// labels and keywords, so text inside them is never taken as a keyword; " //" and " REM " need
	// a leading space, and REM matches only all upper or all lower case.
	setRules(new IRule[] {
					new OperatorsRule(), 
			/* comment rules */
			new EndOfLineRule(" //", COMMENT_TOKEN),
			new EndOfLineRule("!", COMMENT_TOKEN),
			new EndOfLineRule(" REM ", COMMENT_TOKEN),
			new EndOfLineRule(" rem ", COMMENT_TOKEN),
			new MultiLineRule("/*", "*/", COMMENT_TOKEN),
					new SingleLineRule("\"", "\"", LITERAL_TOKEN),
					numbLiteralRule,
					lineLabelRule,
					dirRule, 
					extCompoundRule, 
					extRule, 
					mnemRule,
					new WhitespaceRule(new IWhitespaceDetector() {
						public boolean isWhitespace(char c) {
							// Character.isWhitespace already covers space, tab, newline and
							// carriage return, so any run of such characters becomes one
							// whitespace token.
							if ((Character.isWhitespace(c)) ||
							c == ' ' ||
							c == '\t'||
							c == '\n' ||
							c == '\r')
								return true;

							return false;
						}
					}),
				});
	}
}
