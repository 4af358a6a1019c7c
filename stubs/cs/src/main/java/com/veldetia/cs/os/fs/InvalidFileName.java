/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of NativeFile for a link that cannot be made.
 */
package com.veldetia.cs.os.fs;

public class InvalidFileName extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFileName(String message) {
		super(message);
	}
}
