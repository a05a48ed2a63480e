/*
 * Checks PvxtagResolver's tag lookup in ProvideX source. The password key finds the value after
 * "@password" despite lower case and two spaces, and getOldValueOfTag reads it back from that
 * offset. The "*-" tag form is found for the owner key, and an unknown key gives -1.
 */
package com.elderix.ooadide.properties.refactoring.tagresolver;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

public class PvxtagResolverTest {
	private static final String PROGRAM = "0010 REM demo\r\n! ** @password  secret1\r\n0020 END\r\n";

	@Test
	public void findsThePasswordTagAndReadsItsValue() {
		int offset = PvxtagResolver.getOffsetOfTag(new BufferedReader(new StringReader(PROGRAM)),
				"passwordPreference");
		assertEquals(PROGRAM.indexOf("secret1"), offset);
		assertEquals("secret1", PvxtagResolver.getOldValueOfTag(
				new ByteArrayInputStream(PROGRAM.getBytes()), offset));
	}

	@Test
	public void privateTagCountsAndUnknownKeysFindNothing() {
		String text = "! *- @OWNER  abc\r\n";
		assertEquals(text.indexOf("abc"), PvxtagResolver.getOffsetOfTag(
				new BufferedReader(new StringReader(text)), "ownerCodePreference"));
		assertEquals(-1, PvxtagResolver.getOffsetOfTag(new BufferedReader(new StringReader(text)),
				"noSuchKey"));
	}
}
