/*
 * Keeps the controllers for the streams running on this host in a map from stream ID.
 * createNewStream obtains a fully initialised controller from StreamFactory with newStream set to
 * true and stores it. init reads this host's executing streams from StreamDao, builds each with
 * newStream set to false, runs crash recovery and stores it, then asks the node monitor to check
 * nodes. Every public map operation synchronizes on this instance.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeMonitor;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class StreamManagerImpl implements StreamManager {

  private String host;
  /**
   * A put with an existing stream ID replaces the earlier controller.
   */
  private Map<Long, StreamController> streams = new HashMap<Long, StreamController>();
  private Logger logger = Logger.getLogger(getClass().getName());
  private StreamDao streamDao;
  private StreamFactory streamFactory;
  private NodeMonitor nodeMonitor;

  /**
   * Sets the current system host name.
   * 
   * @param host the host name.
   */
  @ExcludeObfuscate
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Sets the stream DAO.
   * 
   * @param streamDao the streamDao
   */
  @ExcludeObfuscate
  public void setStreamDao(StreamDao streamDao) {
    this.streamDao = streamDao;
  }

  /**
   * Sets the stream factory.
   * 
   * @param streamFactory the streamFactory
   */
  @ExcludeObfuscate
  public void setStreamFactory(StreamFactory streamFactory) {
    this.streamFactory = streamFactory;
  }

  /**
   * Sets the node monitor.
   * 
   * @param nodeMonitor the nodeMonitor
   */
  @ExcludeObfuscate
  public void setNodeMonitor(NodeMonitor nodeMonitor) {
    this.nodeMonitor = nodeMonitor;
  }

  public synchronized void removeStream(long streamID) {
    logger.fine("Removing stream " + streamID + " from stream manager.");
    // Removing an ID that is not present leaves the map unchanged.
    streams.remove(streamID);
  }

  public synchronized StreamController createNewStream(long streamID, long streamVersionID)
      throws StreamException {
    logger.fine("Creating new stream with StreamID " + streamID + " and StreamVersionID " 
        + streamVersionID + " to stream manager.");
    // The controller is stored only after the factory has initialised it; if that throws, the map
    // is untouched.
    StreamController streamController = streamFactory.getStreamController(streamID, streamVersionID, true);
    streams.put(streamID, streamController);
    return streamController;
  }

  public synchronized StreamController getStream(long streamID) {
    // Returns null for an unknown ID.
    return streams.get(streamID);
  }

  public synchronized Collection<StreamController> getStreams() {
    // Returns the map's live values view, which reflects later puts and removes.
    return streams.values();
  }

  /**
   * Loads the streams that are to run on this host and runs crash recovery on them.
   * 
   * @throws StreamException StreamException
   */
  @ExcludeObfuscate
  public synchronized void init() throws StreamException {
    try {
      for (ExecStreamVO execStreamVO : streamDao.getExecStreams(host)) {
        // The stream ID is looked up from the version ID, because the exec record's key holds only
        // the version ID.
        long streamID = streamDao.getStreamID(execStreamVO.getId().getStreamVersionId());
        StreamController streamController = streamFactory.getStreamController(streamID, 
            execStreamVO.getId().getStreamVersionId(), false);
        // Recovery runs before the put. A failure throws out of init, leaves streams loaded so far
        // in the map and skips checkNodes.
        streamController.crashRecovery();
        streams.put(streamID, streamController);
      }
    } catch (DaoException e) {
      logger.log(Level.WARNING, "Unable to load streams from database.", e);
      // Database failures are logged and rethrown as StreamException with the DAO message.
      throw new StreamException(new ELMessage(e.getMsg(), "NODEMANAGER00021"));
    }

    // Runs only after all streams have loaded and recovered.
    nodeMonitor.checkNodes();
  }

}
