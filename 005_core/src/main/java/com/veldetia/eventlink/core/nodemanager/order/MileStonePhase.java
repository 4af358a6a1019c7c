/*
 * Acts as a barrier between the hosts in one order. execute polls the database for the milestone
 * phases with this order ID and index, and succeeds once every host in allHosts has its phase
 * EXECUTING or COMPLETED. A FAILED or ABORTED phase on any host fails this one, and an abort
 * request ends the wait when the phase is abortable. The index is stored in the value object's
 * target ID, so toVO and setProperties carry it through persistence.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class MileStonePhase extends OrderPhase {
    /**
     * Pause in milliseconds between polls, passed to Thread.sleep.
     */
    private long interval;
    private int index;
    private Set<String> allHosts;
    private Logger logger = Logger.getLogger(getClass().getName());

    public MileStonePhase() {
        type = Type.MILESTONE;
    }

    @ExcludeObfuscate
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setAllHosts(Set<String> allHosts) {
        this.allHosts = allHosts;
    }
    
    @Override
    public void setProperties(OrderPhaseVO orderPhaseVO) {
        super.setProperties(orderPhaseVO);
        // The target ID must hold a decimal integer, otherwise parseInt throws
        // NumberFormatException.
        index = Integer.parseInt(orderPhaseVO.getTargetId());
    }
    
    @Override
    public OrderPhaseVO toVO() {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setTargetId(index+"");
        return orderPhaseVO;
    }

    @Override
    public void execute() throws AbortedOrderException, OrderException {
        start();
        // With one host there is nobody to wait for, so no database query is made.
        if (allHosts.size()==1) {
            finishSuccess();
            return;
        }
        while (true) {
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                Set<String> readyHosts = new HashSet<String>();
                // Each round reads the rows in a fresh transaction. For example, with hosts A and
                // B, A COMPLETED and B in any other state keeps the loop waiting.
                for (OrderPhaseVO orderPhaseVO : orderDao.getMilestonePhases(orderID, index+"")) {
                    Status phaseStatus = Status.valueOf(orderPhaseVO.getStatus());
                    // One failed or aborted host ends the wait for every host: the transaction is
                    // rolled back and the message names the index and that host.
                    if (phaseStatus == OrderPhase.Status.ABORTED || phaseStatus == OrderPhase.Status.FAILED) {
                        transactionManager.rollback(transaction);
                        finishFailed();
                        throw new OrderException(new ELMessage("NODEMANAGER01064", ""+index, orderPhaseVO.getId().getHost()));
                    } else if (phaseStatus != OrderPhase.Status.EXECUTING && phaseStatus != OrderPhase.Status.COMPLETED) {
                        logger.finest("Still waiting for host " + orderPhaseVO.getId().getHost() + " to finish order " + orderID + " - " + index);
                    } else {
                        readyHosts.add(orderPhaseVO.getId().getHost());
                    }
                }
                if (readyHosts.containsAll(allHosts)) {
                    transactionManager.commit(transaction);
                    finishSuccess();
                    return;
                }
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                logger.finer("Unable to load milestone phases from the database: " + e);
            }
            // The abort check runs only after a round that found hosts missing, so a completed
            // barrier takes priority over a pending abort.
            if (aborted && abortable) {
                finishAborted();
                throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException ign) {
                // interruption is okay
            }
        }
    }
}
