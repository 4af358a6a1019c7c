/*
 * Maps the kinds of parameter value to one-letter codes and back.
 */
package com.veldetia.eventlink.common;

public enum ParamValueType {
	ANY('A'), 
	LIST('L'), 
	PASSWORD('P'),
	NUMERIC('N');

	private final char canonicalValue;

	private ParamValueType(char c) {
		canonicalValue = c;
	}

	public char toChar() {
		return canonicalValue;
	}

	public static ParamValueType fromCharacter(Character c) {
		// Null and unknown letters both fall back to ANY instead of failing.
		if (c == null) {
			return ANY;
		}
		for (ParamValueType valueType : ParamValueType.values()) {
			if (valueType.canonicalValue == c) {
				return valueType;
			}
		}
		return ANY;
	}
}
