/*
 * Error raised by order handling, carrying the ELMessage that describes what went wrong.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

public class OrderException extends ELException {

    public OrderException(final ELMessage msg) {
        super(msg);
    }
}
