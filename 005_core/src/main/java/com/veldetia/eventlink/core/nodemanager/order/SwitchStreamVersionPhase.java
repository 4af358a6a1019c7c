/*
 * Moves a stream on this host from its current version to a new one, first in the database and
 * then in the in-memory controller. The new version ID, version number and name travel through the
 * order phase's three parameters. Stream ID, old name, graph, controller and DAO are set by the
 * caller. Inside one transaction, execute activates the new exec-stream row, deletes the row for
 * the controller's current version, and writes the new version to the stream log and the per-host
 * log. Afterwards the controller is switched, renamed if needed, given the new graph and asked to
 * register its nodes.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamLogVO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Phase responsible for switching to a new stream version.
 *
 */
@ExcludeObfuscate
public class SwitchStreamVersionPhase extends OrderPhase
{
  private long streamID;
  private int newStreamVersionID;
  private int newStreamVersion;
  private String newStreamName;
  private String oldStreamName;
  private StreamController streamController;
  private Graph newGraph;
  private StreamDao streamDao;
  private Logger logger = Logger.getLogger(this.getClass().getName());

  public SwitchStreamVersionPhase()
  {
    type = OrderPhase.Type.SWITCH_STREAM_VERSION;
  }

  public void setStreamID(long streamID)
  {
    this.streamID = streamID;
  }

  public void setNewStreamVersionID(int newStreamVersionID)
  {
    this.newStreamVersionID = newStreamVersionID;
  }

  public void setNewStreamVersion(int newStreamVersion)
  {
    this.newStreamVersion = newStreamVersion;
  }

  public void setNewStreamName(String newStreamName)
  {
    this.newStreamName = newStreamName;
  }

  public void setOldStreamName(String oldStreamName)
  {
    this.oldStreamName = oldStreamName;
  }

  public void setStreamController(StreamController streamController)
  {
    this.streamController = streamController;
  }

  public void setNewGraph(Graph newGraph)
  {
    this.newGraph = newGraph;
  }

  @ExcludeObfuscate
  public void setStreamDao(StreamDao streamDao)
  {
    this.streamDao = streamDao;
  }

  @Override
  public void setProperties(OrderPhaseVO orderPhaseVO)
  {
    super.setProperties(orderPhaseVO);
    // Parameters 1 and 2 must hold decimal integers as written by toVO, or parseInt throws
    // NumberFormatException; parameter 3 is the new name as stored.
    this.newStreamVersionID = Integer.parseInt(orderPhaseVO.getParameter1());
    this.newStreamVersion = Integer.parseInt(orderPhaseVO.getParameter2());
    this.newStreamName = orderPhaseVO.getParameter3();
  }

  @Override
  public OrderPhaseVO toVO()
  {
    OrderPhaseVO vo = super.toVO();
    vo.setParameter1(newStreamVersionID + "");
    vo.setParameter2(newStreamVersion + "");
    vo.setParameter3(newStreamName);
    return vo;
  }

  @Override
  public void execute() throws OrderException
  {
    start();
    TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
    try
    {
      ExecStreamVO execStream = streamDao.getExecStream(newStreamVersionID, host);
      execStream.setActiveVersion(true);
      streamDao.updateExecStream(execStream);
      // The controller still holds the old version ID at this point, because it is updated only
      // after the transaction, so this delete removes the row of the version being replaced.
      streamDao.deleteExecStream(streamController.getStreamVersionID(), host);

      StreamLogVO streamLog = streamDao.getStreamLog(streamID);
      streamLog.setCurrentStreamVersionId(newStreamVersionID);
      streamLog.setCurrentStreamVersion(newStreamVersion);
      streamDao.updateStreamLog(streamLog);

      // The per-host log is keyed by stream ID and host and is built fresh, so saveOrUpdate either
      // inserts it or overwrites the version fields of the existing row.
      StreamHostLogVO streamHostLog = new StreamHostLogVO();
      StreamHostLogId streamHostLogId = new StreamHostLogId();

      streamHostLogId.setStreamId(streamID);
      streamHostLogId.setHost(host);

      streamHostLog.setId(streamHostLogId);
      streamHostLog.setCurrentStreamVersionId(newStreamVersionID);
      streamHostLog.setCurrentStreamVersion(newStreamVersion);

      streamDao.saveOrUpdateStreamHostLog(streamHostLog);

      transactionManager.commit(transaction);
    }
    catch (DaoException e)
    {
      // A database failure is logged and the controller switch below still runs, so memory moves
      // to the new version even when the rows stay unchanged.
      transactionManager.rollback(transaction);
      logger.log(Level.WARNING, "Unable to change stream version in the database.", e);
    }
    streamController.setStreamVersionID(newStreamVersionID);
    streamController.setStreamVersion(newStreamVersion);
    // The controller is renamed only when the names differ; oldStreamName has to be set before
    // execute because it is dereferenced here.
    if (!oldStreamName.equals(newStreamName))
    {
      streamController.changeName(newStreamName);
    }
    // The controller's graph is updated from the new graph, and registerNodes runs only after
    // that, so it works on the updated graph.
    streamController.getGraph().replicate(newGraph);
    streamController.registerNodes();
    finishSuccess();
  }

}
