/*
 * Unchecked exception with the four usual RuntimeException constructors and no added behaviour.
 */
package com.veldetia.eventlink.node;

public class CcpException extends RuntimeException {
	
	public CcpException() {
		super();
	}

	public CcpException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public CcpException(final String message) {
		super(message);
	}

	public CcpException(final Throwable cause) {
		super(cause);
	}

}
