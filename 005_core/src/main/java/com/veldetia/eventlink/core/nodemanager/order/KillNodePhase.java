/*
 * Runs a kill order's one step: it marks the phase started, kills the node set on it, then marks
 * it successful. If kill throws, finishSuccess is not reached.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

@ExcludeObfuscate
public class KillNodePhase extends ProcessNodeOrderPhase {
    
    public KillNodePhase() {
        type = Type.KILL_NODE;
    }
    
    @Override
    public void execute() throws OrderException {
        start();
        node.kill();
        finishSuccess();
    }
    
}
