/*
 * Checks that bracket matching started just inside the outer '(' of MID finds its own closing
 * bracket across the nested [ ] and ( ) pairs.
 */
package com.elderix.ooadide.editors.autoindent;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.junit.Test;

public class PvxPairMatcherTest {

	@Test
	public void matchesTheOuterBracketAcrossNestedPairs() {
		// the pairs PvxEditor hands its painter
		PvxPairMatcher matcher = new PvxPairMatcher(new char[] { '{', '}', '(', ')', '[', ']', '<', '>' });
		Document doc = new Document("X=MID(A$[1],POS(\"A\"=B$),2)");
		// From one past the '(', the match spans from that '(' through the final ')', so its
		// length is the document length minus the offset of '('.
		IRegion region = matcher.match(doc, doc.get().indexOf('(') + 1);
		assertEquals(doc.get().indexOf('('), region.getOffset());
		assertEquals(doc.getLength() - doc.get().indexOf('('), region.getLength());
	}
}
