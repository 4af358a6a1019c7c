/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of an alarm that could not be delivered.
 */
package com.veldetia.cs.alarm;

public class AlarmSendFailure extends Exception {

	private static final long serialVersionUID = 1L;

	public AlarmSendFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
