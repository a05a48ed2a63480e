/*
 * Highlights a word made of letters, digits and underscores when the next character is ':', using
 * the line-label token. Otherwise it returns the default token, and unreads the word when that
 * token is undefined.
 */
package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

public class PvxLineLabelWordRule extends PvxWordRule {

	
	/**
	 * This field is static, so each constructed rule replaces the token used by every instance.
	 */
	protected static Token lineLabel;
	public static class LineLabelWordDetector implements IWordDetector {
		
		public boolean isWordStart(char c) {
			return Character.isLetterOrDigit(c);
		}

		public boolean isWordPart(char c) {
			if(Character.isLetterOrDigit(c) || c == '_') return true;
			else return false;
		}
		
	}
	
	
	/**
	 * Highlights symbolic line labels, i.e. words directly followed by ':'.
	 */
	public PvxLineLabelWordRule() {
		super(new LineLabelWordDetector());
		lineLabel = ColourTokenFactory.makeColorToken("lineLabelsBold"
				, "lineLabelsItalic", "lineLabelsColor", 
				"lineLabelsBackColor", "lineLablesStrike", "lineLabelsUnderline");
	}
 	
    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        int c = scanner.read();
        int clmn = scanner.getColumn();
        // The rule goes on at column 1 even if the character cannot start a word. It fails when a
        // fixed column is set and does not match.
        if (!fDetector.isWordStart((char) c) && clmn != 1
               || fColumn != UNDEFINED && fColumn != scanner.getColumn() - 1) {
           scanner.unread();
           return Token.UNDEFINED;
        }

        fBuffer.setLength(0);
        do {
           fBuffer.append((char) c);
           c = scanner.read();
        } while (c != ICharacterScanner.EOF && fDetector.isWordPart((char) c));
        // This puts back the character that ended the word, so the ':' is not part of the label.
        // For example, "LOOP1:" gives a five-character label.
        scanner.unread();
           
        if (c == ':') {
           return lineLabel;
        }

        if (fDefaultToken.isUndefined()) unreadBuffer(scanner);
        return fDefaultToken;

     }

	
}
