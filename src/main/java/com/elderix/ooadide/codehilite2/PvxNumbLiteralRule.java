package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/*
 * Highlights numeric literals: runs of digits that are neither preceded
 * nor directly followed by a letter.
 */
public class PvxNumbLiteralRule extends PvxWordRule {

	
	protected static Token numbToke;
	
	public static class numbWordDetector implements IWordDetector {

		public boolean isWordStart(char c) {
			return Character.isDigit(c);
		}
		public boolean isWordPart(char c) {
			return Character.isDigit(c);	// will break on Hex as soon as a limb of a hex is encountered
		}
	}
	
	public PvxNumbLiteralRule() {
		super(new numbWordDetector());
		numbToke = ColourTokenFactory.makeColorToken("literalsBold", "literalsItalic", "literalsColor", 
				"literalsBackColor", "literalsStrike", "literalsUnderline");
	}

   @Override
   public IToken evaluate(ICharacterScanner scanner) {
	      // Casting to char turns EOF (-1) into 65535, which is above 127, so end of input takes
	      // the rejecting branch.
	      char c = (char) scanner.read();
	      int clmn = scanner.getColumn();
	      if(c > 127) {	// must be ASCII
	    	  scanner.unread();
	    	  return Token.UNDEFINED;
	      }
	      if (fDetector.isWordStart(c)
	               && (fColumn == UNDEFINED || fColumn == clmn - 1)) {
	    	  if (clmn > 1) {
					scanner.unread();
					scanner.unread();
					c=(char)scanner.read();

					// Only a letter to the left blocks the match: "X12" is rejected, while "_12"
					// and ".5" still match.
					if(Character.isLetter( c)) {
						return Token.UNDEFINED;	// we have a letter to our immediate left the rule cannot fire.
					}
					c=(char)scanner.read();	// get to the character we were on to start with.
				}

	         int readAfterFirst = 0;
	         do {
	               // The first digit has already been read, so the loop starts at the following
	               // character.
	               c = (char)scanner.read();
	               readAfterFirst++;
	            } while (c != ICharacterScanner.EOF && fDetector.isWordPart( c));
	         scanner.unread();
	         
	         // A letter after the digits makes an identifier: every character read is unread.
	         if (c != ICharacterScanner.EOF && Character.isLetter(c)) {
	        	 for (int x = 0; x < readAfterFirst; x++)
	        		 scanner.unread();
	        	 return Token.UNDEFINED;	// it's an identifer hence not numeric
	         } else {
	        	 return numbToke;
	         }
	         
	     } else {
	         scanner.unread();
	         return Token.UNDEFINED;
	     }
	}
}
