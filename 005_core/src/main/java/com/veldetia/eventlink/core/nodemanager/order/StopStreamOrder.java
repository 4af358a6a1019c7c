/*
 * Builds the phases that stop the nodes of a stream. Parameter1 names the stop method, and a
 * parameter2 of "NOCOLL" exempts collector nodes. ABORT adds a non-critical stop phase for each
 * process node on this host that is not already stopped, plus an ABORT stop phase for each
 * directory node on this host. Any other method can first add start phases for nodes that are not
 * running, then adds critical stop phases in the order returned by graph.traverse. The stream
 * methods END and FLUSH become SHUTDOWN and SHUTDOWN_FLUSH for process nodes.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.logging.Logger;

/**
 * Parameter1: name of the stop method<br>
 * Parameter2: NOCOLL
 */
@ExcludeObfuscate
public class StopStreamOrder extends StreamOrder {

    private Node.StopMethod stopMethod;
    private boolean noCollectorStop;
    /**
     * Read only by analyseEnd; ABORT orders ignore it.
     */
    private boolean addStartForNotRunning;

    private Logger logger = Logger.getLogger(getClass().getName());

    @ExcludeObfuscate
    public void setAddStartForNotRunning(boolean value) {
        addStartForNotRunning = value;
    }

    @ExcludeObfuscate
    public boolean isAddStartForNotRunning() {
        return addStartForNotRunning;
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // A null name is rejected before valueOf; an unknown name is reported as NODEMANAGER01041
        // with the rejected text.
        if (orderVO.getParameter1() == null) throw new OrderException(new ELMessage("NODEMANAGER01040"));
        try {
            stopMethod = Node.StopMethod.valueOf(orderVO.getParameter1());
        } catch (IllegalArgumentException e) {
            throw new OrderException(new ELMessage("NODEMANAGER01041", orderVO.getParameter1()));
        }

        // Case-sensitive exact match; null or any other value means collectors are stopped too.
        noCollectorStop = "NOCOLL".equals(orderVO.getParameter2());
    }

    @Override
    public void init() throws OrderInitException {
        // Nothing beyond the stream graph loading done by StreamOrder.
        super.init();
    }

    @Override
    public void analyse() throws OrderException {
        // Every method other than ABORT, including END and FLUSH, goes through analyseEnd.
        if (stopMethod == Node.StopMethod.ABORT) analyseAbort();
        else analyseEnd();
    }

    private void analyseAbort() {
        for (ProcessNode node : graph.getProcNodes(host)) {
            // With noCollectorStop true, a running collector is skipped while a running
            // non-collector gets a phase; a node already STOPPED is skipped in both cases.
            if (node.getState() != Node.State.STOPPED && !(noCollectorStop && node.getType().isCollector())) {
                orderPhases.add(createStopNodePhase(node, false));
                logger.finer("Added stop phase for node " + node.getName());
            }
        }
        // Directory nodes get a phase whatever their state and whatever noCollectorStop says, and
        // these phases come after all process node phases.
        for (DirectoryNode node : graph.getDirNodes(host)) {
            orderPhases.add(createStopDirPhase(node, false, Node.StopMethod.ABORT));
            logger.finer("Added stop phase for dir " + node.getName());
        }
    }

    private void analyseEnd() {
        // Start phases are non-critical and are added to the list before any stop phase.
        if (addStartForNotRunning) {
            for (ProcessNode node : graph.getProcNodes(host)) {
                if (node.getState() != Node.State.RUNNING) {
                    orderPhases.add(createStartNodePhase(node));
                    logger.finer("Added start phase for node " + node.getName());
                }
            }
            for (DirectoryNode node : graph.getDirNodes(host)) {
                if (node.getState() != Node.State.RUNNING) {
                    orderPhases.add(createStartDirPhase(node));
                    logger.finer("Added start phase for dir " + node.getName());
                }
            }
        }

        // Stop phases
        for (Node node : graph.traverse(noCollectorStop)) {
            // The traversal returns both node kinds, so any node that is not a process node is
            // cast to DirectoryNode. Directory stops always use FLUSH, whatever the stream method.
            if (node.getType().isProcessNode()) {
                orderPhases.add(createStopNodePhase((ProcessNode) node, true));
                logger.finer("Added stop phase for node " + node.getName());

            } else {
                orderPhases.add(createStopDirPhase((DirectoryNode) node, true, Node.StopMethod.FLUSH));
                logger.finer("Added stop phase for dir " + node.getName());
            }
        }
    }

    private StartNodePhase createStartNodePhase(ProcessNode node) {
        StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
        startNodePhase.setAbortable(true);
        startNodePhase.setCriticalPhase(false);
        startNodePhase.setNode(node);
        return startNodePhase;
    }

    private StartDirPhase createStartDirPhase(DirectoryNode node) {
        StartDirPhase startDirPhase = orderPhaseFactory.createStartDirPhase();
        startDirPhase.setAbortable(true);
        startDirPhase.setCriticalPhase(false);
        startDirPhase.setNode(node);
        return startDirPhase;
    }

    private StopNodePhase createStopNodePhase(ProcessNode node, boolean critical) {
        StopNodePhase stopNodePhase = orderPhaseFactory.createStopNodePhase();
        stopNodePhase.setAbortable(true);
        stopNodePhase.setCriticalPhase(critical);
        stopNodePhase.setNode(node);

        // Map the stream stop method to the matching node stop method
        Node.StopMethod newStopMethod = stopMethod;
        // For example, END becomes SHUTDOWN and FLUSH becomes SHUTDOWN_FLUSH; any other value,
        // such as ABORT, is passed on unchanged.
        if (newStopMethod == Node.StopMethod.END) {
            newStopMethod = Node.StopMethod.SHUTDOWN;
        }
        if (newStopMethod == Node.StopMethod.FLUSH) {
            newStopMethod = Node.StopMethod.SHUTDOWN_FLUSH;
        }
        stopNodePhase.setStopMethod(newStopMethod);
        return stopNodePhase;
    }

    /**
     * The caller supplies the method: ABORT from analyseAbort and FLUSH from analyseEnd.
     */
    private StopDirPhase createStopDirPhase(DirectoryNode node, boolean critical, Node.StopMethod method) {
        StopDirPhase stopDirPhase = orderPhaseFactory.createStopDirPhase();
        stopDirPhase.setAbortable(true);
        stopDirPhase.setCriticalPhase(critical);
        stopDirPhase.setNode(node);
        stopDirPhase.setStopMethod(method);
        return stopDirPhase;
    }

    private WaitSenderStopPhase createWaitSenderStopPhase(ProcessNode node) {
        WaitSenderStopPhase waitSenderStopPhase = orderPhaseFactory.createWaitSenderStopPhase();
        waitSenderStopPhase.setNode(node);
        waitSenderStopPhase.setAbortable(true);
        waitSenderStopPhase.setCriticalPhase(true);
        waitSenderStopPhase.setHost(node.getOutNodes().get(0).getHost());
        return waitSenderStopPhase;
    }
}
