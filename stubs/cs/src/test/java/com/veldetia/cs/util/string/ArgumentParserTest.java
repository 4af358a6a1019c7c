package com.veldetia.cs.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArgumentParserTest {

	private final StringArgument command = new StringArgument("-c", "abortorder");
	private final NumberArgument id = new NumberArgument("-i", "Order id");
	private final BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

	private ArgumentParser parser() {
		command.setOptFlag("--command");
		id.setOptFlag("--id");
		ArgumentParser parser = new ArgumentParser();
		parser.addArgument(command);
		parser.addArgument(id);
		parser.addArgument(help);
		return parser;
	}

	@Test
	public void parseFillsFlagsAndReturnsTheRestAfresh() {
		ArgumentParser parser = parser();
		List<String> rest = parser.parse(new String[] { "-c", "abortorder", "file.dmp", "--id", "42", "-x" });
		assertEquals("abortorder", command.getValue());
		assertEquals(42L, id.getValue().longValue());
		assertFalse(help.getValue());
		assertEquals(Arrays.asList("file.dmp", "-x"), rest);

		rest = parser.parse(new String[] { "-h" });
		assertTrue(help.getValue());
		assertNull(command.getValue());
		assertNull(id.getValue());
		assertTrue(rest.isEmpty());
		assertTrue(parser.getUsage().contains("-i, --id <number>"));
		assertTrue(parser.getUsage().contains("Order id"));
	}

	@Test
	public void missingOrNonNumericValueIsIllegal() {
		String[][] bad = { { "-c" }, { "-c", "-h" }, { "--id", "twelve" } };
		for (String[] args : bad) {
			try {
				parser().parse(args);
				fail("accepted " + Arrays.asList(args));
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
