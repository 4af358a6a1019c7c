/*
 * Reads each registered node on a background thread and writes the message and message key of
 * changed nodes into their node log rows, in one transaction per pass. addNode and monitorNodes
 * both hold the instance lock, so the node list never changes during a pass, and addNode waits
 * while a pass, including its database work, runs. A node found not running is dropped after being
 * read, so its last change is still written. The setters are expected before start, and isAlive
 * and stop need start first because mainThread is null until then.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.node.NodeInfo;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class NodeInfoMonitor implements Runnable, Monitor {

    private boolean running;
    private Thread mainThread;
    /**
     * Guarded by the instance lock; read by the monitor thread and changed by addNode.
     */
    private List<NodeInfo> nodes = new ArrayList<NodeInfo>();
    private NodeDao nodeDao;

    private Logger logger = Logger.getLogger(getClass().getName());
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;
    private long interval;

    /**
     * Sets interval for node info monitoring.
     *
     * @param interval Interval in milliseconds
     */
    @ExcludeObfuscate
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Sets node dao to be used for database access.
     *
     * @param nodeDao NodeDao to be used for database access
     */
    @ExcludeObfuscate
    public void setNodeDao(NodeDao nodeDao) {
        this.nodeDao = nodeDao;
    }

    /**
     * Transaction manager for updating the node log messages.
     *
     * @param transactionManager Transaction manager
     */
    @ExcludeObfuscate
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Transaction configuration for updating the node log messages.
     *
     * @param transactionConfig Transaction configuration
     */
    @ExcludeObfuscate
    public void setTransactionConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.veldetia.eventlink.core.nodemanager.monitor.Monitor#isAlive()
     */
    public boolean isAlive() {
        return mainThread.isAlive();
    }

    /**
     * Adds a node to be monitored.
     *
     * @param node Node to be monitored
     */
    public synchronized void addNode(NodeInfo node) {
        logger.finer("Adding a node to node info monitor: " + node.getNodeID());
        // Remove-then-add replaces an equal entry and moves it to the end, so each node appears
        // once.
        if (nodes.contains(node)) {
            nodes.remove(node);
        }
        nodes.add(node);
    }

    /**
     * Starts the monitoring thread.
     */
    @ExcludeObfuscate
    public void start() {
        logger.info("Starting the node info monitor...");

        // Set before the thread starts so the loop's first check sees true.
        running = true;
        mainThread = new Thread(this, "NodeInfoMonitor");
        mainThread.start();
    }

    /**
     * Stops the monitoring thread.
     */
    @ExcludeObfuscate
    public void stop() {
        logger.info("Stopping the node info monitor...");
        running = false;
        // The interrupt cuts the sleep short so the thread sees running as false without waiting a
        // full interval.
        mainThread.interrupt();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */

    public void run() {
        try {
            while (running) {
                monitorNodes();
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException ign) {
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
        }
        logger.info("Stopped the node info monitor.");
    }

    /**
     * Monitors all nodes for messages and updates the changes to the database.
     */
    private synchronized void monitorNodes() {
        logger.finer("Monitoring node info...");

        List<NodeInfo> changed = new ArrayList<NodeInfo>();

        NodeInfo node;
        Iterator<NodeInfo> iter = nodes.iterator();
        while (iter.hasNext()) {
            node = iter.next();
            logger.finer("Monitoring node info: " + node.getNodeID());
            // Read first so both messageChanged and isRunning reflect the latest state.
            node.read();
            if (node.messageChanged()) {
                changed.add(node);
            }
            if (!node.isRunning()) {
                // Removal through the iterator keeps the ongoing iteration valid.
                iter.remove();
            }
        }

        try {
            // A transaction is opened every pass, even when no node changed, in which case the
            // commit carries no updates.
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                NodeLogVO nodeLogVO;
                for (NodeInfo changedNode : changed) {
                    nodeLogVO = nodeDao.getNodeLog(changedNode.getNodeID());
                    nodeLogVO.setMessage(changedNode.getMessage());
                    nodeLogVO.setMessageKey(changedNode.getMessageKey());
                    nodeDao.updateNodeLog(nodeLogVO);
                }
                // All changed nodes are committed together, so one DaoException rolls back every
                // update of this pass.
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                logger.log(Level.WARNING, "Unable to update node start time to the database.", e);
            } catch (RuntimeException e) {
                // Rolls back only if the transaction is not already completed, for example when
                // commit itself threw; the rethrow lets JpaSystemException and
                // TransactionException reach the outer catches, while any other runtime exception
                // ends the thread in run.
                if (!transaction.isCompleted()) {
                    transactionManager.rollback(transaction);
                }
                throw e;
            }
        } catch (JpaSystemException e) {
            logger.log(Level.SEVERE, "Unable to update node start time to the database due to transaction error.", e);
        } catch (TransactionException e) {
            logger.log(Level.SEVERE, "Unable to update node start time to the database due to transaction error.", e);
        }
    }
}
