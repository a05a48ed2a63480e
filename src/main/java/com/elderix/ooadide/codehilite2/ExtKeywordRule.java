package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.editors.MyCompletionProcessor;
import com.elderix.ooadide.editors.extkeyword.ExtKeywordCategoryEntity;

import java.util.ArrayList;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

public class ExtKeywordRule extends PvxWordRule {
	

	public ExtKeywordRule(IWordDetector wordDetector) {
		super(wordDetector);
		initializeKeywords();
	}

	private void initializeKeywords() {
		MyCompletionProcessor.getExtKeywordCompletionProposals();
		
		ArrayList cats = MyCompletionProcessor.getExtKeywordCategories();
		int szCats = cats.size();
		Object catEntry;
		ExtKeywordCategoryEntity aCategory;
		Token keywordColorToken;
		
		for (int i = 0 ; i < szCats ; i++) {
			catEntry = cats.get(i);
			if (catEntry == null) {
				continue;	// ignore any null entries
			} else if (!(catEntry instanceof ExtKeywordCategoryEntity)) {
				continue; 	// ignore anything other than keyword categories
			}
			
			aCategory = (ExtKeywordCategoryEntity)catEntry;
			String catName = aCategory.getCategoryName();
			
			String[] allKeywords = aCategory.getAllKeywords();
			// Each category gets its own token, keyed as name plus suffix (category X reads
			// "X_BOLD", "X_COLOR"...), read from the category's plugin store.
			keywordColorToken = ColourTokenFactory.makeColorToken(catName+"_BOLD", catName+"_ITALIC", catName+"_COLOR", 
					catName+"_BACKCOLOR", catName+"_STRIKETHROUGH", catName+"_UNDERLINE", aCategory.getFPlugin().getPreferenceStore());
			
			for (int j = 0 ; j < allKeywords.length ; j++) {
				String curKyW = allKeywords[j];
				if (curKyW == null) {
					continue;	 // ignore any null entries
				}
				doKeywordAdd(keywordColorToken, curKyW);
			}
		}
	}

	/**
	 *  Called by initializeKeywords - adds the word to the store of
	 *  words for checking purposes.  This class only accepts words that
	 *  are not compound; subclasses may choose otherwise.
	 */
	protected void doKeywordAdd(Token keywordColorToken, String curKyW) {
		if (!isCompoundWord(curKyW)) {
			curKyW = formatKeyword(curKyW);
			// Stored uppercase because evaluate uppercases the scanned text, making matching
			// case-insensitive.
			addWord(curKyW.toUpperCase(), keywordColorToken);
		}
	}

	protected String formatKeyword(String curKyW) {
		// Only entries ending in "()" are trimmed: "'ABC()" becomes "ABC". The cut is at the first
		// '(', so "F(X)()" becomes "F"; entries without "()" keep any leading tick.
		if (curKyW.endsWith("()")) {
			curKyW = curKyW.substring(0, curKyW.indexOf('('));
			if (curKyW.startsWith("'")) {
				curKyW = curKyW.substring(1);
			}
		}
		return curKyW;
	}

	/**
	 * Determines whether the specified keyword is a compound.
	 * 
	 * @param curKyW
	 * @return
	 */
	protected boolean isCompoundWord(String curKyW) {
		boolean isCompoundWord;
		int indxOfObjTick = curKyW.indexOf('\'');
		// The tick must be strictly inside: "'ABC" (index 0) and "ABC'" (last index) are not
		// compound, "A'B" is.
		if (indxOfObjTick > 0 && indxOfObjTick < curKyW.length() - 1) {
			isCompoundWord = true;
		} else {
			isCompoundWord = false;
		}
		return isCompoundWord;
	}
	
	/**
	 * Word matching that only fires when the word is not preceded by a letter, '.' or '_'
	 * and is followed by whitespace, a delimiter or the end of input.
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		// clmn is the column after reading c, so 1 means c is the first character on the line;
		// there any character passes this test.
		int clmn = scanner.getColumn();

		if (!fDetector.isWordStart((char) c) && clmn != 1
				|| fColumn != UNDEFINED && fColumn != scanner.getColumn() - 1) {
			scanner.unread();
			return Token.UNDEFINED;
		}
			
		// Steps back to peek at the preceding character, then rereads c. On rejection the scanner
		// is already back where the rule started, so no unread is needed.
		if (clmn > 1) {
			scanner.unread();
			scanner.unread();
			c=(char)scanner.read();
			
			if(Character.isLetter(c) || (c == '.') || (c == '_')) {
				 return Token.UNDEFINED;	// we have a letter to our immediate left the rule cannot fire.
			}
			c=(char)scanner.read();	// get to the character we were on to start with.
		}
		fBuffer.setLength(0);
		do {
			fBuffer.append((char) c);
			c = scanner.read();
		} while (c != ICharacterScanner.EOF
				&& fDetector.isWordPart((char) c));
		
		scanner.unread();
		
		// The word is looked up only when it ends at one of these delimiters; the tick lets the
		// part before an object tick match on its own.
		if ((c == ICharacterScanner.EOF)
				|| Character.isWhitespace(c)
				|| (c == '(')
				|| (c == ')')
				|| (c == ';')
				|| (c == ',')
				|| (c == '=')
				|| (c == '+')
				|| (c == '\'')) {
			String key = fBuffer.toString().trim();
			if (!key.equals("")) {		// only if we have something in here
				IToken token = (IToken) fWords.get(key.toUpperCase());
				if (token != null)
					return token;
			}
		}

		// Following WordRule, unmatched text is pushed back only when the default token is
		// undefined.
		if (fDefaultToken.isUndefined())
			unreadBuffer(scanner);

		return fDefaultToken;
	}
	

}
