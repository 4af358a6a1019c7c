/*
 * Signals a stream in an unexpected state, passing the stream name and state into message
 * SYSTEMTOOLS54016.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

public class InvalidStreamStateException extends ToolException{

    public InvalidStreamStateException(String streamName, String streamState) {
        super(new ELMessage("SYSTEMTOOLS54016", streamName, streamState));
    }
}
