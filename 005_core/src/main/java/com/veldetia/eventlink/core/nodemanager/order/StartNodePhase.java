package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.audit.AuditCollectorManager;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.monitor.BufferMonitor;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeInfoMonitor;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeMonitor;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Start a node.
 *
 */
@ExcludeObfuscate
public class StartNodePhase extends ProcessNodeOrderPhase {

    private boolean discardNext;
    private boolean newVersion;
    private NodeMonitor nodeMonitor;
    private AuditCollectorManager auditCollectorManager;
    private BufferMonitor bufferMonitor;
    private NodeInfoMonitor nodeInfoMonitor;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Creates a StartNodePhase instance.
     */
    public StartNodePhase() {
        type = OrderPhase.Type.START_NODE;
    }

    /**
     * Set the discardNext parameter.
     *
     * @param discardNext discardNext parameter
     */
    public void setDiscardNext(boolean discardNext) {
        this.discardNext = discardNext;
    }

    /**
     * Set the newVersion parameter.
     *
     * @param newVersion newVersion flag
     */
    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Set the NodeMonitor object.
     *
     * @param nodeMonitor NodeMonitor object
     */
    @ExcludeObfuscate
    public void setNodeMonitor(NodeMonitor nodeMonitor) {
        this.nodeMonitor = nodeMonitor;
    }

    /**
     * Set the AuditCollectorManager for collecting audit values.
     * 
     * @param auditCollectorManager the audit collector manager
     */
    @ExcludeObfuscate
    public void setAuditCollectorManager(AuditCollectorManager auditCollectorManager) {
        this.auditCollectorManager = auditCollectorManager;
    }

    /**
     * Set the BufferMonitor for the BufferMonitor object.
     *
     * @param bufferMonitor reference to the object
     */
    @ExcludeObfuscate
    public void setBufferMonitor(BufferMonitor bufferMonitor) {
        this.bufferMonitor = bufferMonitor;
    }

    /**
     * Set the NodeInfoMonitor for the NodeInfoMonitor object.
     *
     * @param nodeInfoMonitor reference to the object
     */
    @ExcludeObfuscate
    public void setNodeInfoMonitor(NodeInfoMonitor nodeInfoMonitor) {
        this.nodeInfoMonitor = nodeInfoMonitor;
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
        // Boolean.parseBoolean returns false for null or any text other than "true", so missing
        // parameters default to false.
        discardNext = Boolean.parseBoolean(orderPhaseVO.getParameter1());
        newVersion = Boolean.parseBoolean(orderPhaseVO.getParameter2());
    }

    /**
     * Populates the value object with the data object.
     *
     * @return populated OrderPhaseVO
     */
    @Override
    public OrderPhaseVO toVO() {
        OrderPhaseVO orderPhaseVO = super.toVO();
        // Written back as "true"/"false" so setProperties can parse them again after a restart.
        orderPhaseVO.setParameter1(discardNext + "");
        orderPhaseVO.setParameter2(newVersion + "");
        return orderPhaseVO;
    }

    // Crash recovery overridden to deal with a phase that was started but not finished.
    /**
     * Crash recovery.
     */
    @Override
    public void crashRecovery() {
        super.crashRecovery();

        // Completed phases and phases that never started need no recovery.
        if (isReady() || status == OrderPhase.Status.NOTSTARTED) {
            return;
        }

        // If the node is RUNNING, the phase is considered successful. Otherwise the status is
        // returned to NOTSTARTED so that the phase can be re-executed.

        if (node.getState() == Node.State.RUNNING) {
            finishSuccess();
        } else {
            status = OrderPhase.Status.NOTSTARTED;
        }
    }

    /**
     * Start this node.
     */
    @Override
    public void execute() throws OrderException {
        start();

        // Check the status of the node. An error must not occur, but we will play it extra safe.
        Node.State nodeState = node.getState();
        // A null state is logged and the start goes ahead anyway.
        if (nodeState != null) {
            logger.fine("Node '" + node.getName() + "' state:" + nodeState);
            if (nodeState == Node.State.RUNNING) {
                logger.fine("Node is already running. Not starting new one.");
                // An already running node counts as success; no DB change and no monitor
                // registration happen on this path.
                finishSuccess();
                return;
            }
        } else {
            logger.warning("Unable to check node '" + node.getName() + "' status before starting it.");
        }

        // mark the node as started in the database
        TransactionStatus startTransaction = transactionManager.getTransaction(transactionConfig);
        try {
            startNodeInDB();
            transactionManager.commit(startTransaction);
        } catch(DaoException e) {
            transactionManager.rollback(startTransaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01010"));
        }

        // create directories, symlinks and start node
        try {
            node.createDirectories();
            node.createSymlinks();
            // discardNext selects the DISCARD_NEXT start method instead of NORMAL.
            node.start(discardNext ? Node.StartMethod.DISCARD_NEXT : Node.StartMethod.NORMAL);

            // Add node to NodeMonitor.
            if (newVersion) {
                // newVersion selects the two-argument addNode with false; otherwise the default
                // overload is used.
                nodeMonitor.addNode(node, false);
            } else {
                nodeMonitor.addNode(node);
            }
        } catch(NodeException e) {
            // On start failure the node is marked FAILED in a separate transaction; if that also
            // fails only a warning is logged and the original start error is still thrown.
            TransactionStatus stopTransaction = transactionManager.getTransaction(transactionConfig);
            try {
                stopNodeInDB(Node.State.FAILED, false);
                transactionManager.commit(stopTransaction);
            } catch(DaoException ex) {
                transactionManager.rollback(stopTransaction);
                logger.log(Level.WARNING, "Could not change the node " + node.getName()
                    + " status back to previous one when starting node failed.", ex);
            }

            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01012", node
                .getName()));
        } finally {
            // Add node to AuditCollectorManager.
            auditCollectorManager.addNode(node);
            // Add to Node Info Monitor.
            nodeInfoMonitor.addNode(node.getNodeInfo());
            // add node output directories to the buffer monitor
            bufferMonitor.addDirs(node.getDirs());
        }

        finishSuccess();
    }
}
