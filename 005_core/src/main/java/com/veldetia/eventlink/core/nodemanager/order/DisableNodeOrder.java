/*
 * Turns a disable request for one process node into a stop phase. setProperties reads the stop
 * method from the first order parameter. analyse then looks the node up in the graph and adds a
 * single abortable, non-critical StopNodePhase, unless the node's current state means no stop is
 * needed, in which case no phase is queued.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public class DisableNodeOrder extends NodeOrder {
    /**
     * Parsed in setProperties. It decides in analyse which node states are skipped, and it is
     * passed on to the stop phase.
     */
    private Node.StopMethod stopMethod;

    public DisableNodeOrder() {
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // A missing parameter and one that matches no StopMethod constant get different message
        // codes. valueOf needs the exact, case-sensitive constant name.
        if ( orderVO.getParameter1() == null)
            throw new OrderException(new ELMessage("NODEMANAGER01030"));
        try {
            stopMethod = Node.StopMethod.valueOf(orderVO.getParameter1());
        } catch (IllegalArgumentException e) { 
            throw new OrderException(new ELMessage("NODEMANAGER01031", orderVO.getParameter1()));
        }
    }
    
    @Override
    public void init() throws OrderInitException {
        super.init();
    }

    @Override
    public void analyse() throws OrderException {
        ProcessNode node = graph.getProcessNode(nodeID);
        if (node == null) { 
            throw new OrderException(new ELMessage("NODEMANAGER01032", "" + nodeID));
        }
        // ABORT acts on a node in any state except STOPPED, so a FAILED node still gets a phase.
        // Every other method acts only on a RUNNING node.
        if (stopMethod == Node.StopMethod.ABORT) {
            if (node.getState() == Node.State.STOPPED) {
                return;
            }
        } else if (node.getState() != Node.State.RUNNING) { 
            return;
        }
        StopNodePhase stopNodePhase = orderPhaseFactory.createStopNodePhase();
        stopNodePhase.setAbortable(true);
        stopNodePhase.setCriticalPhase(false);
        stopNodePhase.setStopMethod(stopMethod);
        stopNodePhase.setNode(node);
        orderPhases.add(stopNodePhase);
    }

}
