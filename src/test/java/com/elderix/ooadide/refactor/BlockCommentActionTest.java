/*
 * Runs BlockCommentAction over the first three lines through RefactorRun. Each selected non-blank
 * line gains "! ", the blank line is dropped, and the unselected last line stays as it is.
 */
package com.elderix.ooadide.refactor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BlockCommentActionTest {

	@Test
	public void remarksEachSelectedLineAndDropsBlankOnes() throws Exception {
		String text = "0010 A=1\n\n0020 B=2\n0030 END\n";
		RefactorRun run = new RefactorRun(text, new BlockCommentAction(), 0, text.indexOf("0030"), null);
		assertEquals("! 0010 A=1\n! 0020 B=2\n0030 END\n", run.document);
	}
}
