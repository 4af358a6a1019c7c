/*
 * Restarts one process node with a chosen stop method. setProperties requires parameter1 to name a
 * Node.StopMethod constant. analyse fails with NODEMANAGER01034 when nodeID is not in the graph.
 * Otherwise it queues a stop phase using that method, and a start phase only for a node that was
 * running. Both phases are abortable and non-critical.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public class RestartNodeOrder extends NodeOrder {

    private Node.StopMethod stopMethod;

    /**
     * @see Order#setProperties(OrderVO)
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException{
        super.setProperties(orderVO);
        // A missing method is reported as NODEMANAGER01043, separately from an unknown name.
        if (orderVO.getParameter1() == null) {
        	throw new OrderException(new ELMessage("NODEMANAGER01043"));
        }
        try {
            // valueOf needs the exact constant name, so for example "end" is rejected with
            // NODEMANAGER01044 and the given text.
            stopMethod = Node.StopMethod.valueOf(orderVO.getParameter1());
        }
        catch (IllegalArgumentException e) {
        	throw new OrderException(new ELMessage("NODEMANAGER01044", orderVO.getParameter1()));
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
            throw new OrderException(new ELMessage("NODEMANAGER01034", "" + nodeID));
        }

        // The stop is always queued, even for a node that is already stopped or failed.
        orderPhases.add(createStopNodePhase(node));

        // Only a node that was running is started again
        if (node.getState() == Node.State.RUNNING) {
            orderPhases.add(createStartNodePhase(node));
        }

    }

    private StopNodePhase createStopNodePhase(ProcessNode node) {
        StopNodePhase stopNodePhase = orderPhaseFactory.createStopNodePhase();
        stopNodePhase.setAbortable(true);
        stopNodePhase.setCriticalPhase(false);
        stopNodePhase.setNode(node);
        stopNodePhase.setStopMethod(stopMethod);
        return stopNodePhase;
    }

    private StartNodePhase createStartNodePhase(ProcessNode node) {
        StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
        startNodePhase.setNode(node);
        startNodePhase.setAbortable(true);
        startNodePhase.setCriticalPhase(false);
        return startNodePhase;
    }

}
