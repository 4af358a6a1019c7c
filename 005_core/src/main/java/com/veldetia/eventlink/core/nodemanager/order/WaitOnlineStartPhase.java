/*
 * Waits until the online host has picked up this order and its hybrid-link buffer directories
 * exist. The caller sets the host, the buffer root, the link set, interval and maxRetry; index is
 * the value stored in the phase's target ID. Each round reads the host order in a transaction: a
 * missing one costs a retry, and a failed one fails the phase. Once the host order is present,
 * each hybrid link whose directory is absent gets one abort check and one sleep. The phase then
 * succeeds whether or not the directories have appeared.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.io.File;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Phase that waits until the host order of the online host is available
 * and gives the buffer directories of the hybrid links time to appear.
 *
 */
@ExcludeObfuscate
public class WaitOnlineStartPhase extends OrderPhase
{
  /**
   * Written to the phase's target ID by toVO and read back by setProperties.
   */
  private int index;
  private StreamDao streamDao;
  private long streamID;
  private String onlineHost;
  /**
   * Milliseconds slept between polls and during each per-directory wait.
   */
  private int interval;
  private long streamVersionId;
  private int maxRetry;
  private Set<DirectoryNode> hybridLinks;
  private String hostBufferDirectory;

  @ExcludeObfuscate
  public void setStreamDao(StreamDao streamDao)
  {
    this.streamDao = streamDao;
  }
  
  public void setStreamID(long streamID)
  {
    this.streamID = streamID;
  }

  public void setHostBufferDirectory(String hostBufferDirectory)
  {
    this.hostBufferDirectory = hostBufferDirectory;
  }

  public void setOnlineHost(String onlineHost)
  {
    this.onlineHost = onlineHost;
  }

  public void setHybridLinks(Set<DirectoryNode> hybridLinks)
  {
    this.hybridLinks = hybridLinks;
  }

  private Logger logger = Logger.getLogger(this.getClass().getName());

  public WaitOnlineStartPhase()
  {
    type = OrderPhase.Type.WAIT_ONLINE_START;
  }

  @Override
  public void setProperties(OrderPhaseVO orderPhaseVO)
  {
    super.setProperties(orderPhaseVO);
    this.index = Integer.parseInt(orderPhaseVO.getTargetId());
  }

  @Override
  public OrderPhaseVO toVO()
  {
    OrderPhaseVO orderPhaseVO = super.toVO();
    orderPhaseVO.setTargetId(index + "");
    return orderPhaseVO;
  }

  
  @Override
  public void execute() throws AbortedOrderException, OrderException
  {
    start();

    int waitNodeStartRetryCount = 0;
    // A maxRetry of 2 gives two rounds (counter 0, then 1, passes the test); a maxRetry of 0 or
    // less fails without reading the host order.
    while (waitNodeStartRetryCount++ < maxRetry)
    {
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try
      {
        logger.finest("Get host order with orderID " + orderID + " and host " + onlineHost);
        HostOrderVO hostOrder = orderDao.getHostOrder(orderID, onlineHost);

        // make sure host order is in database
        if (hostOrder == null)
        {
          logger.log(Level.INFO, "Unable to get host order with orderID " + orderID + " and host " + onlineHost + ". The host is probably not ready yet, waiting for a while.");
          transactionManager.rollback(transaction);
          // host is just not ready yet... try again
          try
          {
            Thread.sleep(interval);
          }
          catch (InterruptedException ign)
          {
          }
          // This round counts as a retry; continue skips the sleep at the end of the loop, since
          // the code has just slept.
          continue;
        }

        if (hostOrder.getStatus().equals(Order.Status.FAILED.toString()))
        {
          transactionManager.commit(transaction);
          finishFailed();
          throw new OrderException(new ELMessage("NODEMANAGER01092", onlineHost));
        }
        
        // wait a while for each hybrid link whose buffer directory does not exist yet
        for (DirectoryNode hybridLink : hybridLinks)
        {
          StringBuilder bufferDirectoryName = new StringBuilder();
          // A link named buf with copy number 2 and writing node 15 gives the directory buf_2_15
          // under hostBufferDirectory.
          bufferDirectoryName.append(hybridLink.getName()).append("_").append(hybridLink.getLinkCopyNumber()).
            append("_").append(hybridLink.getWritingNodeID());
          File hybridLinkDir = new File(hostBufferDirectory, bufferDirectoryName.toString());
          if (!hybridLinkDir.exists()) {
            try
            {
              preContinue();
            }
            catch (AbortedOrderException e)
            {
              // On abort the transaction is committed so it is not left open, and the exception is
              // rethrown without the sleep or another round.
              transactionManager.commit(transaction);
              throw e;
            }
          }
        }
        
        transactionManager.commit(transaction);
        finishSuccess();
        return;
      }      
      catch (DaoException e)
      {
        // A DAO error rolls back and falls through to the sleep below, so it also uses one retry.
        transactionManager.rollback(transaction);
        logger.finer("Unable to load host order from the database: " + e);
      }

      try
      {
        Thread.sleep(interval);
      }
      catch (InterruptedException ign)
      {
      }
    }
    // ok give up trying
    finishFailed();
    throw new OrderException(new ELMessage("NODEMANAGER01095", maxRetry, onlineHost));
  }
  
  /**
   * Ends the phase as aborted when both the aborted and abortable flags are set; otherwise it
   * sleeps interval milliseconds and ignores interrupts.
   */
  private void preContinue() throws AbortedOrderException {
    if (aborted && abortable)
    {
      finishAborted();
      throw new AbortedOrderException(new ELMessage("NODEMANAGER01063"));
    }
    try
    {
      Thread.sleep(interval);
    }
    catch (InterruptedException ign)
    {
    }
  }
  
 @ExcludeObfuscate
  public void setInterval(int intervalStreamOnline) {
    this.interval = intervalStreamOnline;
  }
  
  @ExcludeObfuscate
  public void setMaxRetry(int maxRetry) {
    this.maxRetry = maxRetry;
  }
  
  public void setStreamVersionId(long streamVersionId) {
    this.streamVersionId = streamVersionId;
  }
}
