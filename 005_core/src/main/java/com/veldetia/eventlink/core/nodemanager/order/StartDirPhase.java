package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.monitor.BufferMonitor;
import com.veldetia.eventlink.core.nodemanager.node.Node;

/**
 * Start a node coming from a directory (must be hybrid or file).
 *
 */
@ExcludeObfuscate
public class StartDirPhase extends DirectoryNodeOrderPhase {

    private BufferMonitor bufferMonitor;

    /**
     * Creates a StartDirPhase instance.
     */
    public StartDirPhase() {
        type = OrderPhase.Type.START_DIR;
    }

    /**
     * Set the BufferMonitor object (the node output directory is added to it when the phase
     * is executed).
     *
     * @param bufferMonitor BufferMonitor object
     */
    @ExcludeObfuscate
    public void setBufferMonitor(BufferMonitor bufferMonitor) {
        this.bufferMonitor = bufferMonitor;
    }

    // Crash recovery overridden to deal with a phase that was started but not finished.
    /**
     * Crash recovery.
     */
    @Override
    public void crashRecovery() {
        super.crashRecovery();

        // Only a phase interrupted mid-execution (started but not ready) needs recovery; finished
        // or never-started phases are left alone.
        if (status != OrderPhase.Status.NOTSTARTED && !isReady()) {
            // If the node is RUNNING, the phase is considered successful. Otherwise the status
            // is returned to NOTSTARTED so that the phase can be re-executed.
            if (node.getState() == Node.State.RUNNING) {
                finishSuccess();
            }
            else {
                status = OrderPhase.Status.NOTSTARTED;
            }
        }
    }

    /**
     * Execute.
     */
    @Override
    public void execute() throws OrderException {
        start();

        // Start node.
        // If start fails, the exception is not thrown any further, as the order can continue
        // with other nodes even if a node fails to start.
        try {
            // A start failure is swallowed, so this phase always finishes successfully and the
            // order carries on with other nodes.
            node.start(Node.StartMethod.NORMAL);
        }
        catch(NodeException e) {
        }
        finally {
            // add output directory of this node to the buffer monitor
            bufferMonitor.addDir(node.getNodeDir());
        }

        finishSuccess();
    }

}
