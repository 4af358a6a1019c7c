/*
 * Turns a kill request for one process node into a single KillNodePhase. analyse builds it for any
 * node the graph knows, whatever its state.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

@ExcludeObfuscate
public class KillNodeOrder extends NodeOrder {
    public KillNodeOrder() {
        // Clears queuedOrder in the constructor, so the value holds before any properties are
        // read.
        queuedOrder = false;
    }

    @Override
    public void init() throws OrderInitException {
        super.init();
    }
    
    @Override
    public void analyse() throws OrderException {
        ProcessNode node = graph.getProcessNode(nodeID);
        if (node == null) { 
            throw new OrderException(new ELMessage("NODEMANAGER01035", "" + nodeID));
        }
        KillNodePhase killNodePhase = orderPhaseFactory.createKillNodePhase();
        // Unlike the enable and disable phases, the kill phase can't be aborted and is marked
        // critical.
        killNodePhase.setAbortable(false);
        killNodePhase.setCriticalPhase(true);
        killNodePhase.setNode(node);
        orderPhases.add(killNodePhase);
    }
}
