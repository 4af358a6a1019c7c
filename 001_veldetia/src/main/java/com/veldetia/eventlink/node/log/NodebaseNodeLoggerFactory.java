/*
 * Node logger factory that supplies each named node logger from TxeLoggerFactory's internal logger
 * for that name.
 */
package com.veldetia.eventlink.node.log;

import com.veldetia.mc.common.logging.TxeLoggerFactory;
import com.veldetia.mc.node.logging.NodeLoggerFactory;
import com.veldetia.mc.node.logging.TxeLogger;

public class NodebaseNodeLoggerFactory extends NodeLoggerFactory {

    protected TxeLogger supplyNodeLogger(String name) {

        return TxeLoggerFactory.getInternalLogger(name);
    }

}
