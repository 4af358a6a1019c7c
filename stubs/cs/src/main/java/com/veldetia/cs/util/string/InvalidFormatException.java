/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of StringUtil.printf for a format it cannot apply.
 */
package com.veldetia.cs.util.string;

public class InvalidFormatException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public InvalidFormatException(String message) {
		super(message);
	}
}
