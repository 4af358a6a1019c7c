/*
 * Makes its process node reprocess with a pattern. The pattern is stored in parameter1 of the
 * phase VO in both directions: toVO writes it and setProperties reads it back. execute marks the
 * phase started and calls reprocessNow. A NodeException finishes the phase as failed and is
 * rethrown as NODEMANAGER01047; otherwise the phase finishes as successful.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

/**
 * Makes the node reprocess with the given pattern
 */
@ExcludeObfuscate
public class ReprocessPhase extends ProcessNodeOrderPhase {
    private String reprocessPattern;

    public ReprocessPhase() {
        type = OrderPhase.Type.REPROCESS;
    }

    public void setReprocessPattern(String reprocessPattern){
        this.reprocessPattern = reprocessPattern;
    }

    @Override
    public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph)
    throws OrderException {
        super.setProperties(orderPhaseVO, graph);
        // Reads the same field that toVO writes, so a phase rebuilt from its VO keeps its pattern.
        reprocessPattern = orderPhaseVO.getParameter1();
    }

    @Override
    public OrderPhaseVO toVO() {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setParameter1(reprocessPattern);
        return orderPhaseVO;
    }

    @Override
    public void execute() throws OrderException {
        start();
        try {
            node.reprocessNow(reprocessPattern);
        } catch (NodeException e) {
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01047"));
        }
        finishSuccess();
    }
}
