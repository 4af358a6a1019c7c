package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Exception issued if it is necessary to interrupt the order and set status to waiting
 */
public class OrderWaitException extends OrderException
{
	/**
	 * Signals that the order should be paused and its status set to waiting rather than failed.
	 */
	public OrderWaitException(ELMessage msg)
	{
		super(msg);
	}
}
