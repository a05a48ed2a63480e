/*
 * Renames the property Count of a small class through RefactorRun. It also checks that selecting
 * the keyword PROPERTY instead is refused with a fatal status and leaves the text unchanged.
 */
package com.elderix.ooadide.refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RenamePropertyActionTest {
	private static final String CLASS_TEXT = "0010 PROPERTY Count\n0020 COUNTER=0\n0030 COUNT=COUNT+1\n0040 PRINT (count),COUNTER,XCOUNT\n";

	/** Every occurrence of the whole name, in any case and beside any operator; longer names stay. */
	@Test
	public void renamesEveryWholeOccurrenceOfTheProperty() throws Exception {
		// The selection is the five characters of "Count" on the PROPERTY line. COUNTER and XCOUNT
		// must stay, because they only contain the name.
		RefactorRun run = new RefactorRun(CLASS_TEXT, new RenamePropertyAction(), CLASS_TEXT.indexOf("Count"), 5, "TOTAL");
		assertEquals("0010 PROPERTY TOTAL\n0020 COUNTER=0\n0030 TOTAL=TOTAL+1\n0040 PRINT (TOTAL),COUNTER,XCOUNT\n", run.document);
	}

	@Test
	public void refusesANameThatIsNeitherPropertyNorFunction() throws Exception {
		RefactorRun run = new RefactorRun(CLASS_TEXT, new RenamePropertyAction(), CLASS_TEXT.indexOf("PROP"), 4, "X");
		assertTrue(run.status.hasFatalError());
		assertEquals(CLASS_TEXT, run.document);
	}
}
