/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a command-line flag that takes a whole number.
 */
package com.veldetia.cs.util.string;

public class NumberArgument extends Argument {

	private Long value;

	public NumberArgument(String flag, String description) {
		super(flag, description);
	}

	/**
	 * The number given after the flag, or null when the flag was absent.
	 */
	public Long getValue() {
		return value;
	}

	String getValueName() {
		return "<number>";
	}

	void setValue(String flagUsed, String text) {
		try {
			value = Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Value of " + flagUsed + " is not a number: " + text);
		}
	}

	void reset() {
		value = null;
	}
}
