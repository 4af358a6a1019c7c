/*
 * Unchecked tool error that only carries an ELMessage, passed straight to ELRuntimeException.
 */
package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ELRuntimeException;

public class ToolException extends ELRuntimeException {

    private static final long serialVersionUID = 1000L;

    public ToolException(ELMessage msg) {
        super(msg);
    }

}
