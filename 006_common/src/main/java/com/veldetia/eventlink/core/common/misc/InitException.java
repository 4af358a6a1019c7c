/*
 * ELException raised during setup, as by GrcParameters, optionally keeping the cause.
 */
package com.veldetia.eventlink.core.common.misc;

public class InitException extends ELException {
	private static final long serialVersionUID = 1000L;

	public InitException(ELMessage msg) {
		super(msg);
	}

	public InitException(ELMessage msg, Throwable cause) {
		super(msg, cause);
	}
}
