/*
 * Checked ELException for file failures, built from an ELMessage.
 */
package com.veldetia.eventlink.core.common.misc;

public class FileException extends ELException {
	private static final long serialVersionUID = 1000L;

	public FileException(ELMessage msg) {
		super(msg);
	}
}
