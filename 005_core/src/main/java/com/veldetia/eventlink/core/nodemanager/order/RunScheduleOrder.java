/*
 * Checks that the order's node exists and can be scheduled, then queues one phase that asks that
 * node to run its schedule.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

/**
 * Order to run a node schedule.
 *
 */
@ExcludeObfuscate
public class RunScheduleOrder extends NodeOrder {

    /**
     * Creates a schedule order instance.
     */
    public RunScheduleOrder() {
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
        // A null result means the nodeID is unknown in the graph; it is reported as
        // NODEMANAGER01045 with the id turned into text.
        ProcessNode node = graph.getProcessNode(nodeID);
        if(node == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01045", "" + nodeID));
        }
        // A node without the schedulable flag is rejected before any phase is queued, so a failed
        // analyse leaves orderPhases unchanged.
        if(!node.getFlags().isSchedulable()) {
            throw new OrderException(new ELMessage("NODEMANAGER01046", node.getName()));
        }

        // Create 'run schedule' phase.
        RunSchedulePhase runSchedulePhase = orderPhaseFactory.createRunSchedulePhase();
        runSchedulePhase.setAbortable(true);
        // This phase is critical, unlike the start and stop phases that the stream orders create.
        runSchedulePhase.setCriticalPhase(true);
        runSchedulePhase.setNode(node);
        orderPhases.add(runSchedulePhase);
   }
}
