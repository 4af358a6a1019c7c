package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Exception of abort phase when phase is aborted.
 */
public class AbortedOrderException extends OrderException {

	/**
	 * Thrown when a phase is aborted, distinct from ordinary order failures.
	 */
	public AbortedOrderException(ELMessage msg) {
		super(msg);
	}
}
