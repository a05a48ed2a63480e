/*
 * Decides which characters start and continue a keyword. A word may start with a letter, '_', '$'
 * or a tick; the constructor flag decides whether a later tick continues it.
 */
package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.IWordDetector;

public class ExtKeywordDetector implements IWordDetector {

	boolean isObjTickPartOfWord;

	public ExtKeywordDetector(boolean isObjTickPartOfWord) {
		super();
		this.isObjTickPartOfWord = isObjTickPartOfWord;
	}

	public boolean isWordStart(char c) {
		if (Character.isLetter(c) || c == '_' || c == '$' || c == '\'') {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isWordPart(char c) {
		// This is checked first because a tick is not a Java identifier part and would otherwise
		// always end the word.
		if (c == '\'') {
			return isObjTickPartOfWord;
		} else if (Character.isJavaIdentifierPart(c) && c != ')') {
			return true;
		} else {
			return false;
		}
	}
	
}
