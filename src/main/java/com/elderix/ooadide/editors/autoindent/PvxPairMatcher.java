package com.elderix.ooadide.editors.autoindent;

import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

/**
 * Finds the peer of the bracket in front of the caret for the editor's bracket painter. The pairs
 * are given as opening and closing character side by side, e.g. { '(', ')', '[', ']' }; nested
 * pairs are skipped over.
 */
public class PvxPairMatcher extends DefaultCharacterPairMatcher {

	public PvxPairMatcher(char[] pairs) {
		super(pairs);
	}
}
