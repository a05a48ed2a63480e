/*
 * Colours mnemonics: words that start with a tick and continue with letters, digits, '_', tick,
 * '-', '+' or '*'. They are matched against the mnemonic list from MyCompletionProcessor.
 */
package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.editors.MyCompletionProcessor;

import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

public class PvxMnemonicRule extends PvxWordRule {

	/**
	 * This field is static, shared by all instances, and replaced by each constructor call.
	 */
	static Token keyword ;
	public static class MnemonicWordDetector implements IWordDetector {
		
		public boolean isWordStart(char c) {
			if(c == '\'') return true;
			else return false;
		}

		public boolean isWordPart(char c) {
			if(Character.isLetterOrDigit(c) || c == '_' || c== '\'' || (c=='-') || (c=='+') || c== '*') return true;
			else return false;
		}
		
	}
	
	public PvxMnemonicRule() {
		super(new MnemonicWordDetector());
		keyword = ColourTokenFactory.makeColorToken("mnemonicsBold", "mnemonicsItalic", 
				"mnemonicsColor", "mnemonicsBackColor", "mnemonicsStrike", "menmonicsUnderline");
        String[] mnems = MyCompletionProcessor.getAllMnemonics();
        int len = mnems.length;
        for (int x = 0; x < len; x++) {
            // Entries are added exactly as the list gives them, with no case change or trimming.
            addWord(mnems[x], keyword); 
        }
		
	}

}
