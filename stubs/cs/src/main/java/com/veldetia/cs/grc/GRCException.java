/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of the rc file reader.
 */
package com.veldetia.cs.grc;

public class GRCException extends Exception {

	private static final long serialVersionUID = 1L;

	public GRCException(String message) {
		super(message);
	}

	public GRCException(String message, Throwable cause) {
		super(message, cause);
	}
}
