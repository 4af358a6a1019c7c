/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a command-line switch without a value.
 */
package com.veldetia.cs.util.string;

public class BooleanArgument extends Argument {

	private boolean value;

	public BooleanArgument(String flag, String description) {
		super(flag, description);
	}

	/**
	 * True when the switch was given.
	 */
	public boolean getValue() {
		return value;
	}

	String getValueName() {
		return null;
	}

	void setValue(String flagUsed, String text) {
		value = true;
	}

	void reset() {
		value = false;
	}
}
