/*
 * Starts the lookup server by passing Type.START to the shared LookupServerOrder helpers for both
 * property setup and execution.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

/**
 * Order to start the lookup server.
 */
public class StartLookupServerOrder extends LookupServerOrder {

    /**
     * Sets the properties.
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        setLookupServerProperties(Type.START, orderVO);
    }

    /**
     * Execution is left entirely to the shared helper.
     */
    @Override
    public void execute() throws OrderException {
        executeLookupServer(Type.START);
    }

}
