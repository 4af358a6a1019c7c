/*
 * Polls a process node until its info no longer reports initialising, sleeping interval
 * milliseconds between reads. Each round first checks whether the node has failed, then whether an
 * abortable abort was requested, and ends the phase as failed or aborted with an exception. After
 * the loop, a final failure check decides between failed and success.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeInfo;

/**
 * Phase that waits until a process node has finished initialising
 *
 */
@ExcludeObfuscate
public class WaitNodeStartPhase extends ProcessNodeOrderPhase
{
  private long interval;

  public WaitNodeStartPhase()
  {
    this.type = OrderPhase.Type.WAIT_START_NODE;
  }

  @ExcludeObfuscate
  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  @Override
  public void execute() throws AbortedOrderException, OrderException
  {
    start();

    NodeInfo nodeInfo = node.getNodeInfo();
    while (nodeInfo.isInitialising())
    {
      if (node.getState() == Node.State.FAILED)
      {
        finishFailed();
        throw new OrderException(new ELMessage("NODEMANAGER01051", node.getName())); 
      }
      if (aborted && abortable)
      {
        finishAborted();
        throw new AbortedOrderException(new ELMessage("NODEMANAGER01063")); 
      }

      try
      {
        // An interrupt only cuts the sleep short; the loop re-reads the node info and keeps
        // waiting.
        Thread.sleep(interval); 
      }
      catch (InterruptedException ign){}

      nodeInfo.read();
    }

    // The state is checked again after the loop, since the read that ends initialising may show a
    // node that has already failed.
    if (node.getState() == Node.State.FAILED)
    {
      finishFailed();
      throw new OrderException(new ELMessage("NODEMANAGER01051", node.getName()));
    }

    finishSuccess();
  }
}
