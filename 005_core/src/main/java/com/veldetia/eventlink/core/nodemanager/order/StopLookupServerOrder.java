/*
 * Stops the lookup server by passing Type.STOP to the shared LookupServerOrder helpers for both
 * property setup and execution.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

/**
 * Order to stop the lookup server.
 */
public class StopLookupServerOrder extends LookupServerOrder {
    /**
     * Sets the properties.
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        setLookupServerProperties(Type.STOP, orderVO);
    }

    /**
     * Execution is left entirely to the shared helper.
     */
    @Override
    public void execute() throws OrderException {
        executeLookupServer(Type.STOP);
    }
}
