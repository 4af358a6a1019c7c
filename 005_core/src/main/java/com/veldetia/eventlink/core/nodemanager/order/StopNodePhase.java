/*
 * Stops one process node as a phase of an order. execute either asks the node to stop or resumes
 * an interrupted stop, then checks the node's state every interval milliseconds until it reports
 * STOPPED. For a deleted node, or when the method is ABORT, the stopped state is then written to
 * the database in its own transaction, and a deleted node's symlinks are removed. The two settings
 * pass through OrderPhaseVO as parameter1 (stop method name) and parameter2 (deleted flag).
 * crashRecovery uses the node's current state to decide whether to rerun the phase or complete it.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Properties: stopMethod, nodeDeleted
 */
@ExcludeObfuscate
public class StopNodePhase extends ProcessNodeOrderPhase {

    private Node.StopMethod stopMethod;
    private boolean nodeDeleted;
    /**
     * Pause in milliseconds between state checks in execute; with 0 the loop re-checks without
     * pausing.
     */
    private long interval;

    private Logger logger = Logger.getLogger(getClass().getName());

    public StopNodePhase() {
        type = OrderPhase.Type.STOP_NODE;
    }

    /**
     * Sets the amount of time that the status of the node must be checked again.
     *
     * @param interval interval in milliseconds.
     */
    @ExcludeObfuscate
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopMethod(Node.StopMethod stopMethod) {
        this.stopMethod = stopMethod;
    }

    public void setNodeDeleted(boolean nodeDeleted) {
        this.nodeDeleted = nodeDeleted;
    }

    @Override
    public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph) throws OrderException {
        super.setProperties(orderPhaseVO, graph);
        // valueOf accepts only an exact enum constant name and throws for anything else; unlike
        // the stream order, the exception is not wrapped in OrderException here. parseBoolean
        // yields false for null or any text other than "true" (ignoring case).
        stopMethod = Node.StopMethod.valueOf(orderPhaseVO.getParameter1());
        nodeDeleted = Boolean.parseBoolean(orderPhaseVO.getParameter2());
    }

    @Override
    public OrderPhaseVO toVO() {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setParameter1(stopMethod.toString());
        // Concatenation gives "true" or "false", which setProperties reads back with parseBoolean;
        // parameter1 holds the enum name, which valueOf reads back.
        orderPhaseVO.setParameter2(nodeDeleted + "");
        return orderPhaseVO;
    }

    @Override
    public void crashRecovery() {
        super.crashRecovery();

        // A finished phase or one that never began needs no recovery.
        if (isReady() || status == Status.NOTSTARTED) {
            return;
        }

        // Was waiting for stop
        if (node.getState() == Node.State.RUNNING) {
            // A node still running means the stop never took effect, so the phase is reset to run
            // again from the start.
            status = Status.NOTSTARTED;

        } else {
            // Already stopped: fill in DB values, etc.
            if (nodeDeleted) {
                // Failures here are only logged, so the phase is still marked successful below.
                try {
                    stopInDB();
                    node.deleteSymlinks();
                } catch (OrderException e) {
                    logger.warning("Errors in order phase crash recovery: " + e);
                }
            }
            finishSuccess();
        }
    }

    @Override
    public void execute() throws AbortedOrderException, OrderException {
        start();
        logger.finer("Executing stop order phase for node " + node.getName() + " using method " + stopMethod);

        boolean continueAfterWait = false;
        try {
            // On a resumed run the stop was already issued, so it is not sent again.
            if (node.getState() == Node.State.RUNNING && !continueExecution) {
                logger.finer("Stopping node " + node.getName() + " using method " + stopMethod);
                node.stop(stopMethod);
            }
        } catch (NodeException e) {
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01019", node.getName()));
        }

        try {
            if (continueExecution) {
                logger.finer("Continue node stopping " + node.getName());
                // Set before continueExecution is called so that a node still in WAITING does not
                // end the phase again in the loop below.
                continueAfterWait = true;
                node.continueExecution();
            }
        } catch (NodeException e) {
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01019", node.getName()));
        }

        while (node.getState() != Node.State.STOPPED) {
            logger.finer("Waiting for node " + node.getName() + " to stop, state: " + node.getState());

            // On a first run, a WAITING node ends execute with OrderWaitException without
            // finishing the phase.
            if (!continueAfterWait && (node.getState() == Node.State.WAITING)) {
                throw new OrderWaitException(new ELMessage());
            }

            if (node.getState() == Node.State.FAILED) {
                // For a deleted node or an ABORT stop, a failed node is treated as stopped: it is
                // disabled and the loop is left, so the database update below still runs.
                if (nodeDeleted || stopMethod == Node.StopMethod.ABORT) {
                    node.disable();
                    break;
                } else {
                    finishFailed();
                    throw new OrderException(new ELMessage("NODEMANAGER01020", node.getName()));
                }
            }
            // Abort requests are checked once per poll and honoured only when the phase is
            // abortable.
            if (aborted && abortable) {
                finishAborted();
                throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
            }

            try {
                // An interrupt is ignored and the state is simply checked again.
                Thread.sleep(interval);
            } catch (InterruptedException ign) {
            }
        }

        // For other stop methods the database is not updated in this phase.
        if (nodeDeleted || stopMethod == Node.StopMethod.ABORT) {
            stopInDB();
        }

        if (nodeDeleted) {
            node.deleteSymlinks();
        }

        finishSuccess();
    }

    private void stopInDB() throws OrderException {
        // Runs in its own transaction, marking the node STOPPED and passing the deleted flag; a
        // DaoException rolls back and is rethrown as NODEMANAGER01021.
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            stopNodeInDB(Node.State.STOPPED, nodeDeleted);
            transactionManager.commit(transaction);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01021", node.getName()));
        }
    }
}
