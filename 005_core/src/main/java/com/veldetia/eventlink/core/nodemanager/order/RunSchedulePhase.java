package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;

/**
 * A phase to run node schedules.
 *
 */
@ExcludeObfuscate
public class RunSchedulePhase extends ProcessNodeOrderPhase {

    /**
     * Creates a phase object.
     */
    public RunSchedulePhase() {
        type = OrderPhase.Type.RUN_SCHEDULE;
    }

    /**
     * Execute.
     */
    @Override
    public void execute() throws OrderException {
        // The phase is marked started before the call so a failure can be recorded with
        // finishFailed.
        start();

        // Request node to run its schedule.
        try {
            node.runSchedule();
        }
        catch(NodeException e) {
            finishFailed();
            // The node error message is kept and wrapped with this phase's message code.
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01049"));
        }

        finishSuccess();
    }

}
