/*
 * Turns an enable request for one process node into a start phase. setProperties records whether
 * the first parameter is DISCARD_NEXT, and analyse adds one abortable, non-critical StartNodePhase
 * unless the node is already RUNNING.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public class EnableNodeOrder extends NodeOrder {
    private boolean discardNext;

    public EnableNodeOrder() {
        
    }
    
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // Any other value, including null, gives false, because the comparison is exact and
        // case-sensitive.
        discardNext = "DISCARD_NEXT".equals(orderVO.getParameter1());
    }
    
    @Override
    public void init() throws OrderInitException {
        super.init();
    }
    
    @Override
    public void analyse() throws OrderException {
        ProcessNode node = graph.getProcessNode(nodeID);
        if (node == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01033", "" + nodeID));
        }
        if (node.getState() == Node.State.RUNNING) {
            return;
        }
        StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
        startNodePhase.setAbortable(true);
        startNodePhase.setCriticalPhase(false);
        // The discard flag reaches the phase only for a FAILED node. A STOPPED node enabled with
        // DISCARD_NEXT still gets false.
        startNodePhase.setDiscardNext(node.getState() == Node.State.FAILED && discardNext);
        startNodePhase.setNode(node);
        orderPhases.add(startNodePhase);
    }

}
