package com.veldetia.eventlink.core.nodemanager.correction;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Custom exception for correction tasks.
 */
public class CorrectionException extends ELException {

	/**
	 * Fixed serial version so serialised instances stay compatible while the class layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1000L;

	/**
	 * Empty constructor.
	 */
	public CorrectionException() {
	}

	/**
	 * Constructor with message. This message will be added to exception message.
	 * @param message Message associated with the exception 
	 */
	public CorrectionException(ELMessage message) {
		super(message);
	}
}
