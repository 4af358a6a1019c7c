/*
 * Restarts the running process nodes of a stream on one host by queuing phases. setProperties
 * reads and checks the stop method from parameter1, so it must run before analyse. analyse then
 * adds a stop phase followed by a start phase for each process node that is RUNNING at that
 * moment. Nodes in any other state get no phases, so a host with no running nodes gives an empty
 * phase list.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

/**
 * Order to restart all the running process nodes on this host.
 *
 */
@ExcludeObfuscate
public class RestartStreamOrder extends StreamOrder {

    /**
     * Parsed once in setProperties and copied into every stop phase that analyse creates.
     */
    private Node.StopMethod stopMethod;

    /**
     * Set the properties.
     *
     * @param orderVO order properties (parameter1 = stop method)
     */
    @Override
    public void setProperties(OrderVO orderVO)
            throws OrderException {
        super.setProperties(orderVO);
        // A missing parameter is reported as NODEMANAGER01043 here, because valueOf would fail on
        // null with a different exception.
        if (orderVO.getParameter1() == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01043"));
        }
        try {
            // valueOf only accepts the exact name of an enum constant, and case matters. Any other
            // text becomes NODEMANAGER01044 carrying the rejected value.
            stopMethod = Node.StopMethod.valueOf(orderVO.getParameter1());
        }
        catch (IllegalArgumentException e) {
            throw new OrderException(new ELMessage("NODEMANAGER01044", orderVO.getParameter1()));
        }
    }

    /**
     * Do initialisation.
     */
    @Override
    public void init() throws OrderInitException {
        super.init();
    }

    /**
     * Analyse.
     */
    @Override
    public void analyse() throws OrderException {
        for (ProcessNode node : graph.getProcNodes(host)) {
            if (node.getState() == Node.State.RUNNING) {
                // Stop is queued before start for each node. With running nodes A and B the list
                // is stopA, startA, stopB, startB.
                orderPhases.add(createStopNodePhase(node));
                orderPhases.add(createStartNodePhase(node));
            }
        }
    }

    /**
     * Both phases are abortable and not critical.
     */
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
