/*
 * Turns a stream ID and version ID into a live stream on this host and keeps its runtime hooks in
 * step. The setters must run first, then init, which passes the version ID to StreamBuilder,
 * builds the graph, reads back the name and version, and registers the stream and its process
 * nodes with the trace log. crashRecovery, reconfig, changeName and registerNodes all walk that
 * graph, so calling them before init fails on a null graph. Each walk acts only on nodes whose
 * host equals this host.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.audit.AuditCollectorManager;
import com.veldetia.eventlink.core.nodemanager.monitor.BufferMonitor;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeInfoMonitor;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeMonitor;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeDirectoryFactory;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.util.logging.Logger;

@ExcludeObfuscate
public class StreamControllerImpl implements StreamController {

  /**
   * Compared against every node's host, so only nodes placed on this system are recovered,
   * refreshed or monitored.
   */
  private String host;
  /**
   * Replaced by init with the builder's value, and later by changeName.
   */
  private String name;
  /**
   * Overwritten by init with the builder's version. For example, setStreamVersion(3) followed by
   * an init where the builder reports 4 leaves getStreamVersion returning 4.
   */
  private int version;
  /**
   * Key under which the stream is registered in, and unregistered from, the trace log.
   */
  private long streamID;
  /**
   * Must be set before init, which hands it to the builder before the graph is built.
   */
  private long streamVersionID;
  private NodeDirectoryFactory nodeDirectoryFactory;
  private TraceLog traceLog;
  private StreamBuilder streamBuilder;
  private BufferMonitor bufferMonitor;
  private NodeMonitor nodeMonitor;
  private NodeInfoMonitor nodeInfoMonitor;
  private AuditCollectorManager auditCollectorManager;
  private Logger logger = Logger.getLogger(getClass().getName());
  /**
   * Null until init has built it.
   */
  private Graph graph;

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
   * Sets the stream id.
   * 
   * @param streamID the id
   */
  public void setStreamID(long streamID) {
    this.streamID = streamID;
  }

  public void setStreamVersionID(long streamVersionID) {
    this.streamVersionID = streamVersionID;
  }
  
  public void setStreamVersion(int version) {
    this.version = version;
  }
  
  /**
   * Sets the node directory factory.
   * 
   * @param nodeDirectoryFactory the nodeDirectoryFactory.
   */
  @ExcludeObfuscate
  public void setNodeDirectoryFactory(NodeDirectoryFactory nodeDirectoryFactory) {
    this.nodeDirectoryFactory = nodeDirectoryFactory;
  }

  /**
   * Sets the trace log.
   * 
   * @param traceLog the log
   */
  @ExcludeObfuscate
  public void setTraceLog(TraceLog traceLog) {
    this.traceLog = traceLog;
  }

  /**
   * Sets the stream builder.
   * 
   * @param streamBuilder the stream builder
   */
  @ExcludeObfuscate
  public void setStreamBuilder(StreamBuilder streamBuilder) {
    this.streamBuilder = streamBuilder;
  }

  /**
   * Sets the buffer monitor.
   * 
   * @param bufferMonitor the buffer monitor
   */
  @ExcludeObfuscate
  public void setBufferMonitor(BufferMonitor bufferMonitor) {
    this.bufferMonitor = bufferMonitor;
  }

  /**
   * Sets the node monitor.
   * 
   * @param nodeMonitor the node monitor
   */
  @ExcludeObfuscate
  public void setNodeMonitor(NodeMonitor nodeMonitor) {
    this.nodeMonitor = nodeMonitor;
  }

  /**
   * Sets the node info monitor.
   * 
   * @param nodeInfoMonitor
   */
  @ExcludeObfuscate
  public void setNodeInfoMonitor(NodeInfoMonitor nodeInfoMonitor) {
    this.nodeInfoMonitor = nodeInfoMonitor;
  }

  /**
   * Sets the node audit collector manager.
   * 
   * @param auditCollectorManager
   */
  @ExcludeObfuscate
  public void setAuditCollectorManager(AuditCollectorManager auditCollectorManager) {
    this.auditCollectorManager = auditCollectorManager;
  }
  
  public String getStreamName() {
    return name;
  }
  
  public int getStreamVersion() {
    return version;
  }
  
  public long getStreamVersionID() {
    return streamVersionID;
  }
  
  public Graph getGraph() {
    return graph;
  }
  
  /**
   * Initialises this stream.
   * 
   * @param newStream true if we are creating a new stream, false if we loading an
   * existing stream for crash recovery
   * @throws StreamException StreamException
   */
  public void init(boolean newStream) throws StreamException {
    logger.info("Initialising stream " + streamID);
    // The builder is given the version ID, new-stream flag and start mode before buildGraph,
    // because the build reads them.
    streamBuilder.setStreamVersionID(streamVersionID);
    streamBuilder.setNewStream(newStream);
    streamBuilder.setStartMode(StreamBuilder.StartMode.START);
    try {
      graph = streamBuilder.buildGraph();
      // Only a new stream is marked config-ready and activated; a loaded stream is left as built
      // so crashRecovery can take it over.
      if (newStream) {
        streamBuilder.configReady(graph);
        streamBuilder.activateStream();
      }
    } catch (ConfigException e) {
      // Builder failures surface to callers as StreamException carrying the same message.
      throw new StreamException(e.getMsg());
    }
    // Name and version are read only after the build, because the builder supplies them.
    name = streamBuilder.getStreamName();
    version = streamBuilder.getStreamVersion();
    // The trace log gets the absolute stream directory derived from the name, which is why
    // changeName must register again.
    traceLog.registerStream(streamID, name, nodeDirectoryFactory.getStreamPath(name)
        .getAbsolutePath());
    registerNodes();
    logger.info("Initialised stream " + name + ", version " + version + " with id " + streamID);
  }

  /**
   * Runs crash recovery on this stream.
   * 
   * 
   * @throws StreamException StreamException
   */
  public void crashRecovery() throws StreamException {
    logger.info("Running crash recovery for stream " + streamID);

    // Each local directory node's directory is handed to the buffer monitor; the host check
    // repeats the filter passed to getDirNodes.
    for (DirectoryNode dirNode : graph.getDirNodes(host)) {
      logger.finer("Analysing directory node " + dirNode.getName());
      if (dirNode.getHost().equals(host)) {
        bufferMonitor.addDir(dirNode.getNodeDir());
      }
    }

    for (ProcessNode procNode : graph.getProcNodes(host)) {
      logger.finer("Analysing process node " + procNode.getName());

      if (procNode.getHost().equals(host)) {
        // Only RUNNING process nodes are recovered and put under the node and node-info monitors.
        // Every local process node, running or not, still has its directories watched and is added
        // to the audit collector.
        if (procNode.getState() == Node.State.RUNNING) {
          procNode.crashRecovery();
          nodeMonitor.addCrashRecoveryNode(procNode);
          nodeInfoMonitor.addNode(procNode.getNodeInfo());
        }
        bufferMonitor.addDirs(procNode.getDirs());
        auditCollectorManager.addNode(procNode);
      }
    }

    // Registers the process nodes again once recovery has finished; init already did this once for
    // the same graph.
    registerNodes();
    logger.info("Finished crash recovery for stream " + streamID);
  }

  /**
   * Reconfigures the stream.
   * 
   * @param type the reconfig type
   * 
   * @throws StreamException StreamException
   */
  public void reconfig(int type) throws StreamException {
    logger.fine("Performing parameter reconfiguration for stream controller " + name);

    try {
      // A branch runs when the type matches its code or is RECONFIG_ALL (10), so type 1 refreshes
      // only ports while 10 refreshes both. A type such as ZERO_THRESHOLD (4) matches no branch
      // and the method only logs.
      if ((type == TRANSPORT_NEWADDRESS) || (type == RECONFIG_ALL)) {
        // getTransportNodes is not host-filtered, so the check below skips transport nodes placed
        // on other hosts.
        for (TransportNode node : graph.getTransportNodes()) {
          if (node.getHost().equals(host)) {
            node.refreshAddress();
          }
        }
      }

      if ((type == TRANSPORT_NEWPORT) || (type == RECONFIG_ALL)) {
        for (TransportNode node : graph.getTransportNodes()) {
          if (node.getHost().equals(host)) {
            node.refreshPort();
          }
        }
      }

      if ((type == DIAGNOSTIC_FILES) || (type == RECONFIG_ALL)) {
        for (ProcessNode node : graph.getProcNodes(host)) {
          if (node.getHost().equals(host)) {
          }
        }
      }

      if ((type == DIAGNOSTIC_MESSAGES) || (type == RECONFIG_ALL)) {
        for (ProcessNode node : graph.getProcNodes(host)) {
          if (node.getHost().equals(host)) {
          }
        }
      }
    } catch (NodeException e) {
      // The first NodeException stops the remaining refreshes and is rethrown with the stream name
      // attached.
      throw new StreamException(new ELMessage(e.getMsg(), "NODEMANAGER01060", name));
    }

    logger.fine("Parameter reconfiguration ready for stream " + name);
  }

  /**
   * Changes the stream name.
   * 
   * @param newName the new name
   */
  public void changeName(String newName) {
    logger.finer("Changing stream name from " + name + " to " + newName);
    // The directory is moved while name still holds the old value, so this must run before name is
    // reassigned.
    nodeDirectoryFactory.changeStreamPath(name, newName);

    for (ProcessNode node : graph.getProcNodes(host)) {
      node.setStreamName(newName);
    }

    name = newName;
    // Unregistering and then registering again makes the trace log map streamID to the new name
    // and the new path.
    traceLog.unregisterStream(streamID);
    traceLog.registerStream(streamID, name, nodeDirectoryFactory.getStreamPath(name)
        .getAbsolutePath());
  }

  /** Registers the stream nodes in the trace log. */
  public void registerNodes() {
    // Adds each local process node's ID and name to the trace log.
    for (ProcessNode node : graph.getProcNodes(host)) {
      traceLog.registerNode(node.getNodeID(), node.getName());
    }
  }
}
