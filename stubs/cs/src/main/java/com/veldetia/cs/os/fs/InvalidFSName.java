/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of NativeDisk for a path that names no file system.
 */
package com.veldetia.cs.os.fs;

public class InvalidFSName extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFSName(String message) {
		super(message);
	}
}
