/*
 * Replaces a process node with a new version of it and records the swap in the database. The
 * caller supplies the old node, new node, monitor and DAO through setters before execute runs.
 * setOldNode also fixes the node ID that toVO writes to the phase's target ID and setProperties
 * reads back. Execution first copies the old node into the new one and, if the new node is
 * running, hands it to the monitor. Then, in one transaction, it marks the old execution stopped,
 * opens a new execution record and links that record to the new exec-node row.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeMonitor;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeExecutionVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.Date;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Phase responsible for switching to a new node version.
 *
 */
@ExcludeObfuscate
public class SwitchNodeVersionPhase extends OrderPhase
{
  private long nodeID;
  private ProcessNode oldNode;
  private ProcessNode newNode;
  private NodeMonitor nodeMonitor;
  private NodeDao nodeDao;
  private Logger logger = Logger.getLogger(this.getClass().getName());

  public SwitchNodeVersionPhase()
  {
    type = OrderPhase.Type.SWITCH_NODE_VERSION;
  }

  public void setOldNode(ProcessNode oldNode)
  {
    // The node ID comes from the old node, so the persisted target ID names the node being
    // replaced.
    this.nodeID = oldNode.getNodeID();
    this.oldNode = oldNode;
  }

  public void setNewNode(ProcessNode newNode)
  {
    this.newNode = newNode;
  }

  @ExcludeObfuscate
  public void setNodeMonitor(NodeMonitor nodeMonitor)
  {
    this.nodeMonitor = nodeMonitor;
  }

  @ExcludeObfuscate
  public void setNodeDao(NodeDao nodeDao)
  {
    this.nodeDao = nodeDao;
  }

  public long getNodeID()
  {
    return nodeID;
  }

  @Override
  public void setProperties(OrderPhaseVO orderPhaseVO)
  {
    super.setProperties(orderPhaseVO);
    // The target ID is parsed as an int and widened to the long field, so a non-numeric target ID
    // throws NumberFormatException here.
    this.nodeID = Integer.parseInt(orderPhaseVO.getTargetId());
  }

  @Override
  public OrderPhaseVO toVO()
  {
    OrderPhaseVO vo = super.toVO();
    vo.setTargetId(nodeID + "");
    return vo;
  }

  @Override
  public void execute() throws OrderException
  {
    start();
    // Replication happens before any database work, so the new node is already replicated even if
    // the transaction below is rolled back.
    newNode.replicateNode(oldNode);
    if (newNode.getState() == Node.State.RUNNING)
    {
      // Only a running node is added to the monitor; a new node in any other state is still
      // recorded below with that state.
      nodeMonitor.addNode(newNode);
    }

    TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
    try
    {
      ExecNodeVO oldExecNode = nodeDao.getExecNode(oldNode.getStreamVersionID(), oldNode.getHost(), oldNode.getNodeVersionID());
      oldExecNode.setStatus(Node.State.STOPPED.toString());

      // One timestamp serves as both the old execution's end and the new execution's start, so the
      // two records meet without a gap.
      DBDate time = new DBDate(new Date());

      NodeExecutionVO oldExecution = nodeDao.getNodeExecution(oldNode.getExecutionID());
      // The old execution is closed only when a record exists for its execution ID; otherwise only
      // the new execution is written.
      if (oldExecution != null)
      {
        oldExecution.setStatus(Node.State.STOPPED.toString());
        oldExecution.setEndTimeGMT(time.getGMT());
        oldExecution.setEndTimeLocal(time.getLocal());
        oldExecution.setEndTimeLocalTZ(time.getLocalTZ());
        oldExecution.setEndTimeSystem(time.getSystem());
        oldExecution.setEndTimeSystemTZ(time.getSystemTZ());
        nodeDao.updateNodeExecution(oldExecution);
      }

      NodeExecutionVO newExecution = new NodeExecutionVO();
      newExecution.setHost(newNode.getHost());
      newExecution.setNodeId(newNode.getNodeID());
      newExecution.setStatus(newNode.getState().toString());
      newExecution.setStreamId(newNode.getStreamID());
      newExecution.setStreamVersionId(newNode.getStreamVersionID());
      newExecution.setStartTimeGMT(time.getGMT());
      newExecution.setStartTimeLocal(time.getLocal());
      newExecution.setStartTimeSystem(time.getSystem());
      newExecution.setStartTimeLocalTZ(time.getLocalTZ());        
      newExecution.setStartTimeSystemTZ(time.getSystemTZ());
      nodeDao.createNodeExecution(newExecution);

      // The new execution's ID is read right after createNodeExecution, relying on that call to
      // populate it on the passed object.
      ExecNodeVO newExecNode = nodeDao.getExecNode(newNode.getStreamVersionID(), newNode.getHost(), newNode.getNodeVersionID());
      newExecNode.setStatus(newNode.getState().toString());
      newExecNode.setNodeExecId(newExecution.getNodeExecId());
      nodeDao.updateExecNode(newExecNode);
      
      // The new node takes the ID of the record just created, which a later switch reads through
      // getExecutionID to close that execution.
      newNode.setExecutionID(newExecution.getNodeExecId());
      
      transactionManager.commit(transaction);
    }
    catch (DaoException e)
    {
      // A database failure is only logged and the phase still finishes successfully, so the
      // in-memory switch stands while the database rows stay as they were.
      transactionManager.rollback(transaction);
      logger.warning("Unable to change node version in database: " + e);
    }
    finishSuccess();
  }
}
