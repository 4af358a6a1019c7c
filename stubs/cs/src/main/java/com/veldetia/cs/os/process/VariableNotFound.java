/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of NativeProcess.getenv for an unset variable.
 */
package com.veldetia.cs.os.process;

public class VariableNotFound extends Exception {

	private static final long serialVersionUID = 1L;

	public VariableNotFound(String message) {
		super(message);
	}
}
