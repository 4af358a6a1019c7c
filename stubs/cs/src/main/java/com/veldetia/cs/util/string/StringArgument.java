/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a command-line flag that takes a text value.
 */
package com.veldetia.cs.util.string;

public class StringArgument extends Argument {

	private String value;

	public StringArgument(String flag, String description) {
		super(flag, description);
	}

	/**
	 * The value given after the flag, or null when the flag was absent.
	 */
	public String getValue() {
		return value;
	}

	String getValueName() {
		return "<value>";
	}

	void setValue(String flagUsed, String text) {
		value = text;
	}

	void reset() {
		value = null;
	}
}
