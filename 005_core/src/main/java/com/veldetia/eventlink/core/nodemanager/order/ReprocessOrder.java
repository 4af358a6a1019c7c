/*
 * Reprocesses one process node of the stream with a pattern. setProperties keeps parameter1 as the
 * pattern. analyse looks the node up by nodeID, fails with NODEMANAGER01042 if the node is not in
 * the graph, and otherwise queues a single abortable, critical ReprocessPhase carrying the
 * pattern.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public class ReprocessOrder extends NodeOrder {

    /**
     * Taken unchecked from parameter1, so it may be null; it is passed to the phase as it is.
     */
    private String reprocessPattern;

    /**
     * @see Order#setProperties(OrderVO)
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException{
        super.setProperties(orderVO);
        reprocessPattern = orderVO.getParameter1();
    }

    @Override
    public void init() throws OrderInitException {
        super.init();
    }

    @Override
    public void analyse() throws OrderException {
        ProcessNode node = graph.getProcessNode(nodeID);
        if (node == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01042", "" + nodeID));
        }
        ReprocessPhase reprocessPhase = orderPhaseFactory.createReprocessPhase();
        reprocessPhase.setAbortable(true);
        reprocessPhase.setCriticalPhase(true);
        reprocessPhase.setNode(node);
        reprocessPhase.setReprocessPattern(reprocessPattern);
        orderPhases.add(reprocessPhase);
    }

}
