package com.elderix.ooadide.codehilite2;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/**
 * A word rule for the ProvideX syntax highlighter.
 * <p>
 * Word rules are used to associate tokens with specific words. Aside that
 * they enable the specification of tokens for specific words they are 
 * also a convenient way to implement keyword rules.
 * </p>
 */
public class PvxWordRule implements IRule {
	
	/** The word detector */
	protected IWordDetector fDetector;
	/** The default token to be returned on success 
	 *  if nothing else has been specified. 
	 */
	protected IToken fDefaultToken;
	/** The column constraint */
	protected int fColumn= UNDEFINED;
	/** The word map */
	protected Map fWords= new HashMap();
	/** Buffer used for pattern detection */
	protected StringBuffer fBuffer= new StringBuffer();
	
	/**
	 * Marks the absence of a column constraint; setColumnConstraint maps every negative column to
	 * this value.
	 */
	protected static final int UNDEFINED= -1;
	/**
	 * Creates a rule for the given detector This detector has no default 
	 * token with which  all identified word will be associated.
	 *
	 * @param detector the word detector that is associated with this rule
	 */
	public PvxWordRule(IWordDetector detector) {	
		// With Token.UNDEFINED as default, a word not found in the map is unread and the rule
		// reports no match.
		this(detector, Token.UNDEFINED);
	}	
	
	/**
	 * Creates a rule for the given word detector and default token. Any word 
	 * for which no explicit token has been specified is assumed to be associated 
	 * with the default token.
	 *
	 * @param detector the word detector that is associated with this rule
	 * @param defaultToken the default token to be returned on success if 
	 *		nothing else is specified
	 */
	public PvxWordRule(IWordDetector detector, IToken defaultToken) {
		Assert.isNotNull(detector);
		Assert.isNotNull(defaultToken);
		
		fDetector= detector;
		fDefaultToken= defaultToken;
	}
	
	/** 
	 * Adds a word and the token to be returned if it is detected.
	 *
	 * @param word the word this rule will search for
	 * @param token the token to be returned if the word has been found
	 */
	public void addWord(String word, IToken token) {
		Assert.isNotNull(word);
		Assert.isNotNull(token);
		
		// A "/" list is split before a space list, so "A/B C" stores "A" and "B C". Empty pieces
		// are skipped, and every piece gets the same token.
		word = word.trim();
		if (word.contains("/")) {
			StringTokenizer wordToker = new StringTokenizer(word, "/");
			while (wordToker.hasMoreTokens()) {
				String trmWord = wordToker.nextToken().trim();
				fWords.put(trmWord, token);
			}
			return;
		} else if (word.contains(" ")) {
			StringTokenizer wordToker = new StringTokenizer(word, " ");
			while (wordToker.hasMoreTokens()) {
				String trmWord = wordToker.nextToken().trim();
				fWords.put(trmWord, token);
			}
			return;
		}
		fWords.put(word, token);
	}
	
	/**
	 * Sets a column constraint for this rule. If set, the rule's token
	 * will only be returned if the pattern is detected starting at the
	 * specified column. If the column is smaller then 0, the column
	 * constraint is considered removed.
	 *
	 * @param column the column in which the pattern starts
	 */
	public void setColumnConstraint(int column) {
		if (column < 0)
			column = UNDEFINED;
		fColumn= column;
	}
	
	/**
	 * Evaluates this rules by detecting the specified word. If a sequence of characters is
	 * recognized which has been specified as word, the token associated with this
	 * word is returned. If not and if a default token has been specified
	 * this token is returned. If also no default token exists
	 * <code>Token.UNDEFINED</code> is returned and the scanner's read
	 * position is reset to where is was before the rule has been called.
	 *
	 * @param scanner the character scanner to be used
	 * @return the token resulting from this evaluation
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		int c= scanner.read();
		// This is the column after the read, so 1 means the character came from column 0. At line
		// start any character may begin a word, and fColumn is compared with the start column.
		int clmn = scanner.getColumn();
		if ((fDetector.isWordStart((char)c) || 
				clmn == 1) && 
				(fColumn == UNDEFINED ||	// no column constraint
				 fColumn == (scanner.getColumn() - 1))) {
	
			// reject words preceded by a letter, '.' or '_'
			if (clmn > 1) {
				// Step back two to see the preceding character, then read it and the start
				// character again. On rejection the scanner sits where it was on entry.
				scanner.unread();
				scanner.unread();
				
				c = (char) scanner.read();
				if (Character.isLetter(c) || 
					c == '.' ||
					c == '_')	// could be prefixed
					return Token.UNDEFINED;
				else {
					c = (char) scanner.read();
				}
			}
			fBuffer.setLength(0);
			do {
				fBuffer.append((char)c);
				c= scanner.read();
			} while (c != ICharacterScanner.EOF && fDetector.isWordPart((char)c));
			scanner.unread();
			// Only words ending at EOF, whitespace or one of ( ) ; , = + { } are looked up. Any
			// other terminator yields the default token.
			if (c == ICharacterScanner.EOF ||
					Character.isWhitespace(c) ||	// still a token
					c == '(' ||	// still a token
					c == ')' ||	// still a token
					c == ';' ||	// still a token
					c == ',' ||	// still a token
					c == '=' ||	// still a token
					c == '+' ||	// still a token
					c == '{' ||	// still a token
					c == '}') 	// still a token
			{
	
				// The scanned word is upper-cased, but keys are stored as added, so only
				// upper-case entries can ever match.
				String key = fBuffer.toString().toUpperCase().trim();
				if (!key.equals("")) {
					IToken token= (IToken) fWords.get(key);
					if (token != null)
						return token;
				}
			}
			
			// Only an undefined default gives the characters back. Otherwise the word stays
			// consumed under the default token.
			if (fDefaultToken.isUndefined())
				unreadBuffer(scanner);
			
			return fDefaultToken;
		}
		
		// Not a word start, so return the single character read.
		scanner.unread();
		return Token.UNDEFINED;
	}
	
	/**
	 * Returns the characters in the buffer to the scanner.
	 *
	 * @param scanner the scanner to be used
	 */
	protected void unreadBuffer(ICharacterScanner scanner) {
		for (int i= fBuffer.length() - 1; i >= 0;  i--)
			scanner.unread();
	}
}
