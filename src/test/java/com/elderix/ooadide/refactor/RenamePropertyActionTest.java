package com.elderix.ooadide.refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RenamePropertyActionTest {
	private static final String CLASS_TEXT = "0010 PROPERTY COUNT\n0020 COUNTER=0\n0030 COUNT=1\n0040 PRINT COUNT,COUNTER\n";

	@Test
	public void renamesEveryWholeOccurrenceOfTheProperty() throws Exception {
		RefactorRun run = new RefactorRun(CLASS_TEXT, new RenamePropertyAction(), CLASS_TEXT.indexOf("COUNT"), 5, "TOTAL");
		assertEquals("0010 PROPERTY TOTAL\n0020 COUNTER=0\n0030 TOTAL=1\n0040 PRINT TOTAL,COUNTER\n", run.document);
	}

	@Test
	public void refusesANameThatIsNeitherPropertyNorFunction() throws Exception {
		RefactorRun run = new RefactorRun(CLASS_TEXT, new RenamePropertyAction(), CLASS_TEXT.indexOf("PROP"), 4, "X");
		assertTrue(run.status.hasFatalError());
		assertEquals(CLASS_TEXT, run.document);
	}
}
