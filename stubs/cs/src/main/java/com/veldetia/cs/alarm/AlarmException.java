/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of setting up alarm handling.
 */
package com.veldetia.cs.alarm;

public class AlarmException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlarmException(String message) {
		super(message);
	}

	public AlarmException(String message, Throwable cause) {
		super(message, cause);
	}
}
