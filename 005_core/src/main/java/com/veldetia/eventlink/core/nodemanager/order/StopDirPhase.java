package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeDir;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stop a node coming from a directory (must be hybrid or file).
 *
 */
@ExcludeObfuscate
public class StopDirPhase extends DirectoryNodeOrderPhase {

    private Node.StopMethod stopMethod;
    /**
     * Sleep between FLUSH state checks in milliseconds; zero means polling without pause.
     */
    private long interval;
    private long initialBytes;
    private long currentBytes;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Creates a StopDirPhase instance.
     */
    public StopDirPhase() {
        type = OrderPhase.Type.STOP_DIR;
    }

    /**
     * Set the stop method for the node.
     *
     * @param stopMethod stop method
     */
    public void setStopMethod(Node.StopMethod stopMethod) {
        this.stopMethod = stopMethod;
    }

    /**
     * Set the interval at which the node output is checked after a flush command.
     *
     * @param interval check interval in millisecond
     */
    @ExcludeObfuscate
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Get the node output bytes at the start of the phase execution.
     *
     * @return initial bytes
     */
    public long getInitialBytes() {
        return initialBytes;
    }

    /**
     * Get the current node output bytes (updated during the phase execution).
     *
     * @return current bytes
     */
    public long getCurrentBytes() {
        return currentBytes;
    }

    /**
     * Set the phase properties.
     *
     * @param orderPhaseVO property VO object
     * @param graph current graph
     */
    @Override
    public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph)
            throws OrderException {
        super.setProperties(orderPhaseVO, graph);
        // An unknown or null parameter1 throws from valueOf here, unlike RestartStreamOrder, which
        // validates first.
        stopMethod = Node.StopMethod.valueOf(orderPhaseVO.getParameter1());
    }

    /**
     * Populates the value object with the data object.
     *
     * @return populated OrderPhaseVO
     */
    @Override
    public OrderPhaseVO toVO() {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setParameter1(stopMethod.toString());
        return orderPhaseVO;
    }

    // Crash recovery overridden to deal with a phase that was started but not finished.
    /**
     * Crash recovery.
     */
    @Override
    public void crashRecovery() {
        super.crashRecovery();

        // Interrupted ABORT stops count as done; any other method is rerun. In both cases byte
        // counters restart from the directory's current size.
        if (status != OrderPhase.Status.NOTSTARTED && !isReady()) {
            // An interrupted ABORT stop is considered successful. Any other stop method returns
            // the status to NOTSTARTED so that the phase can be re-executed.
            if (stopMethod == Node.StopMethod.ABORT) {
                finishSuccess();
            }
            else {
                status = OrderPhase.Status.NOTSTARTED;
            }

            // Reset the byte counters to the current size of the node output directory.
            NodeDir nodeDir = node.getNodeDir();
            nodeDir.monitor();
            currentBytes = initialBytes = nodeDir.getBytes();
        }
    }

    /**
     * Execute.
     */
    @Override
    public void execute() throws AbortedOrderException, OrderException {
        start();

        List<Node> outNodes = node.getOutNodes();
        NodeDir nodeDir = node.getNodeDir();

        //initialise the number of bytes currently written to the node output directory
        nodeDir.monitor();
        // Both counters start equal, so currentBytes minus initialBytes gives bytes written during
        // the stop, e.g. 1200 minus 1000 is 200 bytes flushed.
        currentBytes = initialBytes = nodeDir.getBytes();

        // initiate node stop with specified method
        logger.finer("Stopping node link '" + node.getName() + "' with method '" +
                stopMethod + "'");
        try {
            node.stop(stopMethod);
            // The directory is sampled again right after the stop request.
            nodeDir.monitor();
        } catch(NodeException e) {
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01022", node
                    .getName()));
        }

        // if method is flush, wait and check if the stop is successful
        if (stopMethod == Node.StopMethod.FLUSH) {

            // Only FLUSH waits for STOPPED; other methods finish immediately after the stop call.
            while (node.getState() != Node.State.STOPPED) {
                // check if order is aborted
                if (aborted && abortable) {
                    node.abortStop();
                    finishAborted();
                    throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
                }

                // if one of the direct outNodes is not running, abort the stop of this node.
                for(int i = 0; i < outNodes.size(); i++) {
                    // Assumes every out node of a directory link is a ProcessNode; otherwise a
                    // ClassCastException is thrown.
                    ProcessNode outNode = (ProcessNode)outNodes.get(i);

                    // fail the phase if a direct outNode is not running, it has no loop-backs in
                    // it and the node isnt an online node

                    if ((outNode.getState() != Node.State.RUNNING) &&
                            (outNode.getLoopingInNodes().isEmpty()) && (!outNode.isOnlineNode())) {
                        node.abortStop();
                        finishFailed();
                        throw new OrderException(new ELMessage("NODEMANAGER01025", node.getName(),
                                outNode.getName()));
                    }
                }

                // update node info used to check the number of bytes written to the node output
                // directory
                node.monitor();
                // Updated each loop so progress is visible through getCurrentBytes while waiting.
                currentBytes = nodeDir.getBytes();

                // wait for 'interval' milliseconds before checking node state again
                try {
                    Thread.sleep(interval);
                } catch(InterruptedException ign) {
                }
            }
        }

        finishSuccess();
    }

}
