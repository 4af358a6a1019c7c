/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the command-line parser of the batch tools.
 */
package com.veldetia.cs.util.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the added arguments from a command line. A flag matches its short or long form exactly; a
 * string or number flag takes the next token as its value; a later repeat of a flag overrides the
 * earlier one.
 */
public class ArgumentParser {

	private final List<Argument> arguments = new ArrayList<Argument>();

	public void addArgument(Argument argument) {
		arguments.add(argument);
	}

	/**
	 * Parses the command line afresh, so parsing the same line twice gives the same result.
	 *
	 * @return the tokens that are no flag of this parser, nor a flag's value, in their order
	 * @throws IllegalArgumentException when a flag lacks its value (it is last, or followed by
	 *             another flag of this parser) or a number flag's value is not a number
	 */
	public List<String> parse(String[] args) {
		for (Argument argument : arguments) {
			argument.reset();
		}
		List<String> unparsed = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			Argument argument = find(args[i]);
			if (argument == null) {
				unparsed.add(args[i]);
			} else if (argument.getValueName() == null) {
				argument.setValue(args[i], null);
			} else {
				if (i + 1 >= args.length || find(args[i + 1]) != null) {
					throw new IllegalArgumentException("Missing value for " + args[i]);
				}
				argument.setValue(args[i], args[++i]);
			}
		}
		return unparsed;
	}

	/**
	 * One line per argument: its flags, the value it takes and its description.
	 */
	public String getUsage() {
		StringBuilder usage = new StringBuilder("Usage:\n");
		for (Argument argument : arguments) {
			String flags = argument.getFlags();
			if (argument.getValueName() != null) {
				flags += " " + argument.getValueName();
			}
			usage.append(String.format("  %-32s %s%n", flags, argument.getDescription().trim()));
		}
		return usage.toString();
	}

	private Argument find(String token) {
		for (Argument argument : arguments) {
			if (argument.matches(token)) {
				return argument;
			}
		}
		return null;
	}
}
