/*
 * Waits for a process node to stop, polling the database up to maxRetry times with interval
 * milliseconds between rounds. Each round, in its own transaction, reads this order's host order
 * for the node's host. A missing host order means the host is not ready, and a failed one fails
 * the phase; otherwise the node log decides. A status of WAITING or RUNNING keeps the phase
 * waiting, and any other status counts as stopped and finishes it. Aborts are checked between
 * rounds, and running out of retries fails the phase.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Phase that waits until a process node stops running
 *
 */
@ExcludeObfuscate
public class WaitNodeStopPhase extends ProcessNodeOrderPhase
{
  private Logger logger = Logger.getLogger(this.getClass().getName());
  private long interval;
  private int maxRetry;

  public WaitNodeStopPhase()
  {
    this.type = OrderPhase.Type.WAIT_NODE_STOP;
  }

  @ExcludeObfuscate
  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  @ExcludeObfuscate
  public void setMaxRetry(int maxRetry)
  {
    this.maxRetry = maxRetry;
  }

  @Override
  public void execute() throws AbortedOrderException, OrderException
  {
    start();

    int waitNodeStopRetryCount = 0;
    // The post-increment compares before counting, so a maxRetry of 3 gives three rounds (counter
    // 0, 1, 2 pass), and a maxRetry of 0 or less fails at once without reading the database.
    while (waitNodeStopRetryCount++ < maxRetry)
    {
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try
      {
        logger.finest("Get host order with orderID " + orderID + " and host " + node.getHost());
        HostOrderVO hostOrder = orderDao.getHostOrder(orderID, node.getHost());

        // make sure host order is in database
        if (hostOrder == null)
        {
          logger.log(Level.INFO, "Unable to get host order with orderID " + orderID + " and host " + node.getHost() + ". The host is probably not ready yet, waiting for a while.");
          transactionManager.rollback(transaction);
          // host is just not ready yet... try again
          try
          {
            Thread.sleep(interval);
          }
          catch (InterruptedException ign)
          {
          }
          // continue returns to the loop test, so this round counts toward maxRetry and does not
          // reach the abort check below.
          continue;
        }

        if (hostOrder.getStatus().equals(Order.Status.FAILED.toString()))
        {
          // The transaction is committed before the phase ends as failed, so it is closed before
          // the exception leaves the loop.
          transactionManager.commit(transaction);
          finishFailed();
          throw new OrderException(new ELMessage("NODEMANAGER01093", node.getHost(), node.getName()));
        }

        NodeLogVO nodeLog = nodeDao.getNodeLog(node.getNodeID());
        transactionManager.commit(transaction);
        // Any status other than these two, including null, counts as stopped.
        if (Node.State.WAITING.toString().equals(nodeLog.getStatus()) || Node.State.RUNNING.toString().equals(nodeLog.getStatus()))
        {
          // node not stopped yet... wait...
        }
        else
        {
          // node stopped... proceed...
          finishSuccess();
          return;
        }
      }      
      catch (DaoException e)
      {
        // A DAO error is logged at a fine level, and the round then goes on like one where the
        // node is still running: abort check, sleep, retry.
        transactionManager.rollback(transaction);
        logger.finer("Unable to load host order from the database: " + e);
      }

      if (aborted && abortable)
      {
        finishAborted();
        throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
      }
      try
      {
        Thread.sleep(interval);
      }
      catch (InterruptedException ign){}
    }
    // ok give up trying
    finishFailed();
    throw new OrderException(new ELMessage("NODEMANAGER01094", maxRetry, node.getHost(), node.getName()));
  }
}
