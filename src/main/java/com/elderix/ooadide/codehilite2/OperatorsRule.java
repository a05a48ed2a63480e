/*
 * Colours the single-character operators '=', '>', '<', '+' and '-' with one token built from the
 * operator preferences. The detector accepts no word-part characters, so each match is exactly one
 * character; '>=' is scanned as two separate operator tokens.
 */
package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

class OperatorsRule extends WordRule implements IPredicateRule {
	   /**
	    * This field is static, so each new rule instance replaces the token shared by all
	    * instances and returned by getSuccessToken.
	    */
	   protected static Token OPERATORS_TOKEN;

	   static class EqualsDetector implements IWordDetector {

	      public EqualsDetector() {
	      }
	
	      public boolean isWordStart(char c) {
	         if (c == '=' || c == '-' || c == '>' || c == '<' || c == '+') return true;
	         else return false;
	      }

	      public boolean isWordPart(char c) {
	            return false;
	      }
	   }

	   public OperatorsRule() {
	      super(new EqualsDetector());
	      OPERATORS_TOKEN = ColourTokenFactory.makeColorToken("operatorsBold", "operatorsItalic", 
	    		  												"operatorsColor", "operatorsBackColor", 
	    		  												"operatorsStrike", "operatorsUnderline");
	      
	      addWord("=", OPERATORS_TOKEN);
	      addWord(">", OPERATORS_TOKEN);
	      addWord("<", OPERATORS_TOKEN);
	      addWord("+", OPERATORS_TOKEN);
	      addWord("-", OPERATORS_TOKEN);
	   }

	   /**
	    * The resume flag is ignored, and matching always restarts at the current scanner position.
	    */
	   public IToken evaluate(ICharacterScanner scanner, boolean resume) {
	      return evaluate(scanner);
	   }

	   public IToken getSuccessToken() {
	      return OPERATORS_TOKEN;
	   }
}
