/*
 * Refreshes the port of its node when that node is a TransportNode. If the node is of any other
 * type, or if refreshPort throws a NodeException, the phase finishes as failed and throws
 * OrderException NODEMANAGER01090 with the node name. Only a completed refresh finishes the phase
 * as successful.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;

/**
 * Refreshes the port of a transport node
 */
@ExcludeObfuscate
public class ResetTransportNodePortPhase extends ProcessNodeOrderPhase {


    public  ResetTransportNodePortPhase() {
        type = OrderPhase.Type.RESET_TRANSPORTNODE_PORT;
    }

    @Override
    public void execute() throws AbortedOrderException, OrderException {
        start();
        // The type check comes first because a phase of this type can hold a node of any process
        // node type.
        if (this.node instanceof TransportNode ){
            TransportNode tNode = (TransportNode)this.node;
            try{
                tNode.refreshPort();
            }catch(NodeException e){
                finishFailed();
                throw new OrderException(new ELMessage(e.getMsg(),
                "NODEMANAGER01090", node.getName()));
            }
            finishSuccess();
        }else{
            finishFailed();
            throw new OrderException(new ELMessage(
            "NODEMANAGER01090", node.getName()));
        }
    }

}
