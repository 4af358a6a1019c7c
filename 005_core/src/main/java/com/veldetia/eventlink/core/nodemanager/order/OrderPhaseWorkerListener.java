/*
 * Callback that receives an exception raised for an order phase.
 */
package com.veldetia.eventlink.core.nodemanager.order;

public interface OrderPhaseWorkerListener
{
	void handleExceptions(Exception ex, OrderPhase orderPhase);
}
