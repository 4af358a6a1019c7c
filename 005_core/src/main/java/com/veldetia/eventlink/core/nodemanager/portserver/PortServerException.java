package com.veldetia.eventlink.core.nodemanager.portserver;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Port server exception.
 */
public class PortServerException extends ELException {
    /**
     * Carries an ELMessage for bind, database and host lookup failures of the port server.
     */
    private static final long serialVersionUID = 1000L;

    /**
     * Creates new port server exception.
     *
     * @param msg
     *            Exception message.
     */
    public PortServerException(ELMessage msg) {
        super(msg);
    }

}
