package com.veldetia.cs.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void printfPadsCutsAndAligns() {
		assertEquals("ID    Name      |", StringUtil.printf("%->5s %->10s|", new String[] { "ID", "Name" }));
		assertEquals("1234567 x", StringUtil.printf("%->5s %->1s", new Object[] { "1234567", "x" }));
		assertEquals("abc xy   \n", StringUtil.printf("%-<3s %-<5s\n", new Object[] { "abcd", "xy" }));
		assertEquals(" 1) ab  100%", StringUtil.printf("%3s %-4s100%%", new String[] { "1)", "ab" }));
	}

	@Test
	public void printfRejectsWhatItCannotFormat() {
		String[] bad = { "%5d", "%-", "%s %s" };
		for (String format : bad) {
			try {
				StringUtil.printf(format, new String[] { "1" });
				fail("accepted " + format);
			} catch (InvalidFormatException expected) {
			}
		}
	}
}
