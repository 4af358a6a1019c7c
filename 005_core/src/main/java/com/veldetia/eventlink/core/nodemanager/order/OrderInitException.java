/*
 * Order error thrown by the abstract Order.init when initialisation fails.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;

public class OrderInitException extends OrderException {

    public OrderInitException(ELMessage msg) {
        super(msg);
    }

}
