/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the common base of the command-line arguments that ArgumentParser fills.
 */
package com.veldetia.cs.util.string;

/**
 * One command-line flag with an optional long form, its description and the value parsed for it.
 */
public abstract class Argument {

	private final String flag;
	private String optFlag;
	private final String description;

	protected Argument(String flag, String description) {
		this.flag = flag;
		this.description = description;
	}

	/**
	 * Sets the long form of the flag, e.g. "--command" beside "-c".
	 */
	public void setOptFlag(String optFlag) {
		this.optFlag = optFlag;
	}

	boolean matches(String token) {
		return token.equals(flag) || token.equals(optFlag);
	}

	String getFlags() {
		return optFlag == null ? flag : flag + ", " + optFlag;
	}

	String getDescription() {
		return description;
	}

	/**
	 * The placeholder shown in the usage for the value this flag takes, or null for a switch.
	 */
	abstract String getValueName();

	/**
	 * Takes the text that followed the flag (null for a switch); throws IllegalArgumentException
	 * when the text is not a valid value.
	 */
	abstract void setValue(String flagUsed, String text);

	/**
	 * Forgets the value of an earlier parse.
	 */
	abstract void reset();
}
