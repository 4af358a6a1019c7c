/*
 * Builds one host's in-memory Graph for a stream version from the layout stored in the database,
 * and keeps that host's execution records for the stream. buildGraph does all of its database work
 * inside one transaction. It loads the host lists and the layout, then creates process, transport
 * and multi-endpoint nodes through abstract factory methods that subclasses supply. It then
 * attaches attributes, connects transport and directory nodes, validates, sets zero thresholds and
 * initialises this host's nodes; for a new stream it also saves the configuration. The setters
 * must be called first, because streamVersionID, newStream, startMode and host choose the path
 * taken. After a build, configReady polls until the other hosts are ready, and activateStream and
 * deactivateStream set or delete this host's exec stream row.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;
import com.veldetia.eventlink.core.nodemanager.dao.AttributeDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.dao.HostDirectoryDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.Attributes;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryException;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.MultiNENode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeAttributes;
import com.veldetia.eventlink.core.nodemanager.node.NodeImpl;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ExecDirNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLinkVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * Concrete subclasses decide which node implementations fill the graph by implementing the four
 * create methods; the build order and all database access stay in this class.
 */
@ExcludeObfuscate
public abstract class StreamBuilder {

   /**
    * saveConfiguration reads this mode. RECONFIG marks the new exec stream inactive and reuses
    * node log rows already in the database. START writes fresh node logs and moves the stream log
    * and this host's stream host log to the version being built.
    */
   @ExcludeObfuscate
   public static enum StartMode { START, RECONFIG }

   // properties
   private long streamID;
   /**
    * streamVersion and streamName, like streamID, keep their defaults until buildGraph has read
    * the stream version row.
    */
   private int streamVersion;
   private String streamName;
   /**
    * Keyed by directory node ID. For a version that was started before, buildGraph replaces this
    * map with the one from streamStateLoader, and buildDirectoryNodes uses it to give a directory
    * node back its earlier root name.
    */
   private Map<String, String> usedRootNames = new HashMap<String, String>();

   // dependencies
   private boolean newStream; // the stream version has never been started before
   private StartMode startMode; // start or reconfig to know which statuses should be saved to the database
   private String host; // id of the host
   /**
    * Filled in buildGraph and handed to the ConfigurationValidator.
    */
   private Map<String, String> hostAddresses; // names of the available hosts and their IP address
   protected StreamDao streamDao;
   protected HostDirectoryDao hostDirectoryDao; 
   private HostDao hostDao; // DAO to query host names and their IP address
   private AttributeDao attributeDao;
   /**
    * Applied to the whole graph after validation and before any node of this host is initialised.
    */
   private ZeroThresholds zeroThresholds;
   private Attributes attributes;
   private PlatformTransactionManager transactionManager;
   protected TransactionConfig transactionConfig;
   /**
    * buildProcessNodes reads node states from it, and setOldAttributes reads node attributes from
    * it; init is only called for a version that is not new.
    */
   private StreamStateLoader streamStateLoader; // loads the state of this stream version (mostly for a restart)
   private HostPortConfig hostPortConfig;

   // config settings
   private int maxConfigChecks;
   /**
    * Milliseconds, passed to Thread.sleep between checks in configReady.
    */
   private long interval;

   // cache
   private Set<String> offlineStreamHosts; // list of hosts with plain stream buffers
   private Logger log = Logger.getLogger(getClass().getName());

   /*
    * returns the DB ID of the stream
    */
   public long getStreamID() {
      return streamID;
   }

   /*
    * returns the version number of the stream given the DB ID of the stream version
    */
   public int getStreamVersion() {
      return streamVersion;
   }

   /*
    * return the name of the stream
    */
   public String getStreamName() {
      return streamName;
   }

   /**
    * Every DAO call in this class is keyed by this ID, so it must be set before buildGraph or any
    * later call.
    */
   public void setStreamVersionID(long streamVersionID) {
      this.streamVersionID = streamVersionID;
   }
   private long streamVersionID;

   public void setStartMode(StartMode startMode) {
      this.startMode = startMode;
   }

   public void setNewStream(boolean newStream) {
      this.newStream = newStream;
   }

   @ExcludeObfuscate
   public void setHost(String host) {
      this.host = host;
   }

   @ExcludeObfuscate
   public void setStreamDao(StreamDao streamDao) {
      this.streamDao = streamDao;
   }

   @ExcludeObfuscate
   public void setAttributeDao(AttributeDao attributeDao) {
      this.attributeDao = attributeDao;
   }

   @ExcludeObfuscate
   public void setZeroThresholds(ZeroThresholds zeroThresholds) {
      this.zeroThresholds = zeroThresholds;
   }

   @ExcludeObfuscate
   public void setAttributes(Attributes attributes) {
      this.attributes = attributes;
   }

   @ExcludeObfuscate
   public void setTransactionManager(PlatformTransactionManager transactionManager) {
      this.transactionManager = transactionManager;
   }

   @ExcludeObfuscate
   public void setTransactionConfig(TransactionConfig transactionConfig) {
      this.transactionConfig = transactionConfig;
   }

   @ExcludeObfuscate
   public void setStreamStateLoader(StreamStateLoader streamStateLoader) {
      this.streamStateLoader = streamStateLoader;
   }

   @ExcludeObfuscate
   public void setHostPortConfig(HostPortConfig hostPortConfig) {
      this.hostPortConfig = hostPortConfig;
   }

   @ExcludeObfuscate
   public void setMaxConfigChecks(int maxChecks) {
      this.maxConfigChecks = maxChecks;
   }

   @ExcludeObfuscate
   public void setInterval(long interval) {
      this.interval = interval;
   }

   /**
    * Only takes effect for a new stream version; otherwise buildGraph overwrites it with the
    * loader's map.
    */
   public void setUsedRootNames(Map<String, String> usedRootNames) {
      this.usedRootNames = usedRootNames;
   }

   @ExcludeObfuscate
   public void setHostDirectoryDao(HostDirectoryDao hostDirectoryDao) {
      this.hostDirectoryDao = hostDirectoryDao;
   }

   @ExcludeObfuscate
   public void setHostDao(HostDao hostDao) {
      this.hostDao = hostDao;
   }

   /*
    * builds the graph
    */
   public Graph buildGraph() throws ConfigException {

      // The loader needs the version ID before init and before buildProcessNodes asks it for node
      // states.
      streamStateLoader.setStreamVersionID(streamVersionID);

      // A version that has never been started has no earlier execution data, so its directory
      // nodes keep the root names from their own properties.
      if (!newStream) {
         // load used root names and stream execution data
         streamStateLoader.init();
         usedRootNames = streamStateLoader.getUsedRootNames();
      }

      Graph graph = new Graph();
      StreamVersionVO streamVersionVO = null;

      try {

         // A single transaction spans loading, building and, for a new stream, saveConfiguration,
         // so any ConfigException in between rolls back all writes.
         TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
         try {
            // offline hosts and their IP
            try {
               // These must be loaded before buildProcessNodes, which reads offlineStreamHosts for
               // every normal process node.
               offlineStreamHosts = hostDirectoryDao.findAllHosts();
               hostAddresses = hostDao.findAllHostAddress();
            }
            catch (DaoException e) {
               log.log(Level.WARNING, "Unable to find all hosts from the database", e);
               throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01002"));
            }

            // stream layout
            try {
               streamVersionVO = streamDao.getStreamVersion(streamVersionID);
            }
            catch (DaoException e) {
               // the transaction is rolled back by the ConfigException handler below
               log.log(Level.WARNING, "Unable to load stream from the database.", e);
               throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01002"));
            }

            // A missing row for streamVersionID ends the build with NODEMANAGER01001 before any
            // node is created.
            if (streamVersionVO == null) {
               throw new ConfigException(new ELMessage("NODEMANAGER01001"));
            }

            // Set here because saveConfiguration and configReady read these fields later.
            streamID = streamVersionVO.getStream().getStreamId();
            streamVersion = streamVersionVO.getStreamVersion();
            streamName = streamVersionVO.getStream().getName();

            // nodes and their links
            buildProcessNodes(graph, streamVersionVO);

            // attributes
            if (newStream) {
               setNewAttributes(graph, streamVersionVO);
            }
            else {
               setOldAttributes(graph);
            }

            // transport nodes
            TransportNodeBuilder transportNodeBuilder = new TransportNodeBuilder();
            transportNodeBuilder.setGraph(graph);
            transportNodeBuilder.connectTransportNodes();

            // directory nodes
            buildDirectoryNodes(graph, streamVersionVO);
            // validate
            ConfigurationValidator configurationValidator = new ConfigurationValidator();
            configurationValidator.setGraph(graph);
            configurationValidator.setHostAddressMap(hostAddresses);
            // Validation sees the complete graph, including hybrid links; initAll below runs only
            // if validation and zero thresholds succeed.
            configurationValidator.validateConfiguration();
            // zero thresholds
            zeroThresholds.setZeroThresholds(graph);
            // init nodes of this host
            initAll(graph);

            // only save a new configuration to the database
            if (newStream) {
               saveConfiguration(graph);
            }

            transactionManager.commit(transaction);
         }
         catch (ConfigException e) {
            // Rolls back the transaction and rethrows the original ConfigException, so the caller
            // keeps the specific message code.
            transactionManager.rollback(transaction);
            throw e;
         }
      }
      catch (TransactionException e) {
         // Covers failures of getTransaction, commit or rollback themselves, which are rethrown as
         // NODEMANAGER01002 with the exception text.
         log.log(Level.WARNING, "Unable to load stream from the database.", e);
         throw new ConfigException(new ELMessage("NODEMANAGER01002", e.toString()));
      }

      return graph;
   }

   /*
    * Wait until all hosts affecting this stream version have finished creating their configurations.
    */
   public void configReady(Graph graph) throws ConfigException {

      log.finer("Waiting for other hosts to finish creating configuration: " + streamName);
      // The hosts still to wait for start as the graph's offline hosts; each successful query
      // removes the hosts reported complete, and removed hosts are not checked again.
      Set<String> unreadyHosts = graph.getOfflineHosts();
      // A failed database read is logged and still uses up one try. Example: with {a, b} unready,
      // a first query returning [a] leaves {b} and sleeps; a second query returning [a, b] empties
      // the set and returns.
      for (int tries = 0; tries < maxConfigChecks; tries++) {

         try {
            // get unready hosts
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
               List<String> readyHosts = streamDao.getCompleteHosts(streamVersionID);
               unreadyHosts.removeAll(readyHosts);
               transactionManager.commit(transaction);
            }
            catch (DaoException e) {
               transactionManager.rollback(transaction);
               log.log(Level.WARNING, "Unable to load ready hosts from database.", e);
            }
         }
         catch (TransactionException e) {
            log.log(Level.WARNING, "Unable to load ready hosts from database.", e);
         }

         if (unreadyHosts.isEmpty()) {
            log.finer("All configurations ready: " + streamName);
            return;
         }

         try {
            // An interrupt only cuts this sleep short; the loop goes on with the next try.
            Thread.sleep(interval);
         }
         catch (InterruptedException e) {
            // ignore
         }
      }

      // Reached only when all tries are used up; the message lists the hosts still unready, joined
      // with ", ".
      throw new ConfigException(new ELMessage("NODEMANAGER01015", StringUtil.join(unreadyHosts.toArray(new String[unreadyHosts.size()]), ", ")));
   }

   /**
    * Sets the active flag on this host's exec stream row for the version in its own transaction.
    * DAO errors and transaction errors both become ConfigException with NODEMANAGER01079.
    */
   public void activateStream() throws ConfigException {

      log.log(Level.FINER, "Activating the stream " + streamVersionID);

      try {

         TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);

         try {
            ExecStreamVO execStreamVO = streamDao.getExecStream(streamVersionID, host);
            execStreamVO.setActiveVersion(true);
            streamDao.updateExecStream(execStreamVO);

            transactionManager.commit(transaction);
         }
         catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01079"));
         }
      }
      catch (TransactionException e) {
         throw new ConfigException(new ELMessage("NODEMANAGER01079", e.toString()));
      }
   }

   /*
    * Deactivate a stream: delete this host's exec stream entry of the stream version from the database
    */
   public void deactivateStream() {

      log.log(Level.FINER, "Deactivating the stream " + streamVersionID + " from exec streams.");
      try {
         TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);

         try {
            streamDao.deleteExecStream(streamVersionID, host);

            transactionManager.commit(transaction);
         }
         catch (DaoException e) {
            transactionManager.rollback(transaction);
            log.log(	Level.WARNING,
                     "Unable to delete new exec stream version "
                              + streamVersionID
                              + "  from the database for a stream that should have been deactivated.",
                              e);
         }

      }
      catch (TransactionException e) {
         log.log(	Level.WARNING,
                  "Unable to delete new exec stream version " + streamVersionID + " in the database for a stream that should have been deactivated.",
                  e);
      }

   }

   /*
    * Initialise the directory and process nodes of this host
    */
   private void initAll(Graph graph) throws ConfigException {

      // directory
      for (DirectoryNode directoryNode : graph.getDirNodes(host)) {
         try {
            directoryNode.init();
         }
         catch (DirectoryException e) {
            log.log(Level.WARNING, "Unable to initialise directory node " + directoryNode, e);
            throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01086"));
         }
      }

      // node
      for (ProcessNode processNode : graph.getProcNodes(host)) {
         try {
            processNode.init();
         }
         catch (NodeException e) {
            log.log(Level.WARNING, "Unable to initialise process node " + processNode, e);
            throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01086"));
         }
      }
   }

   /*
    * Create all process nodes. In next step their links to buffers are connected.
    */
   void buildProcessNodes(Graph graph, StreamVersionVO streamVersionVO) throws ConfigException {

      // Keyed by node version ID; a node with no entry keeps its initial state.
      Map<Long, StreamStateLoader.NodeState> nodeStates = streamStateLoader.getNodeStates();

      for (NodeVO nodeVO : streamVersionVO.getNodes()) {
         try {
            NodeType nodeType = new NodeType(nodeVO.getNodeType());
            // True only when flags are present and report multi-NE; null flags count as false.
            boolean multiNodeEndpoint =
                     (nodeVO.getNodeFlags() == null ? false : new NodeFlags(nodeVO.getNodeFlags()).isMultiNe()) ? true : false;

            if (nodeType.isTransport()) {
               TransportNode transportNode = createTransportNode();
               transportNode.setProperties(streamVersionVO, nodeVO);
               // Every transport node gets the same port, the port server port from
               // hostPortConfig.
               transportNode.setPort(hostPortConfig.getPortServerPort());
               graph.addNode(transportNode);

               // node states
               StreamStateLoader.NodeState nodeState = null;

               if ((nodeState = nodeStates.get(transportNode.getNodeVersionID())) != null) {
                  transportNode.setExecutionID(nodeState.getNodeExecID());
                  transportNode.setState(nodeState.getState());
               }
            }
            else {
               // multi-endpoint collector / distributor
               if ((nodeType.isCollector() || nodeType.isDistributor()) && multiNodeEndpoint) {
                  MultiNENode multiNENode = createMultiNENode();
                  multiNENode.setProperties(streamVersionVO, nodeVO);
                  graph.addNode(multiNENode);

                  // node state
                  StreamStateLoader.NodeState nodeState = null;

                  if ((nodeState = nodeStates.get(multiNENode.getNodeVersionID())) != null) {
                     multiNENode.setExecutionID(nodeState.getNodeExecID());
                     multiNENode.setState(nodeState.getState());

                  }
               }
               else { // normal process node
                  ProcessNode node = createProcessNode();
                  node.setProperties(streamVersionVO, nodeVO);
                  // A node is online unless its host appears in offlineStreamHosts.
                  node.setOnlineNode(!offlineStreamHosts.contains(node.getHost()));
                  graph.addNode(node);

                  // node state
                  StreamStateLoader.NodeState nodeState = null;

                  if ((nodeState = nodeStates.get(node.getNodeVersionID())) != null) {
                     node.setExecutionID(nodeState.getNodeExecID());
                     node.setState(nodeState.getState());
                  }
               }
            }
         }
         catch (NodeException e) {
            // The first node that fails aborts the build, and its message is passed on unchanged.
            throw new ConfigException(e.getMsg());
         }
      }
   }

   /*
    * Create all directory nodes and connect them to process nodes in order to create a working topology (= builder graph).
    */
   void buildDirectoryNodes(Graph graph, StreamVersionVO streamVersionVO) throws ConfigException {

      // outgoing links with directory node associated
      for (NodeVO nodeVO : streamVersionVO.getNodes()) {
         ProcessNode processNode = graph.getProcessNode(nodeVO.getNodeId());

         for (NodeLinkVO nodeLinkVO : nodeVO.getNodeLinks()) {
            if (nodeLinkVO.getDirection().equals("O")) {

               // A removed link gets no directory node; it is only recorded on the writing node.
               if (nodeLinkVO.isRemoveLink()) {
                  log.finest("Removed link " + nodeLinkVO.getId().getLinkName() + " from node " + processNode.getName());
                  processNode.addRemovedLink(nodeLinkVO.getId().getLinkName());
                  continue;
               }

               DirectoryNode directoryNode = createDirectoryNode();

               // The writer's host is set before setProperties, which receives the link data.
               directoryNode.setHost(processNode.getHost()); // default host
               directoryNode.setProperties(streamVersionVO, nodeLinkVO);

               // Non-null only for directories recorded by an earlier run of this version (see
               // usedRootNames).
               String usedRootName = usedRootNames.get(directoryNode.getID()); // get old used root name
               if (usedRootName != null) {
                  directoryNode.setRootName(usedRootName);
               }
               graph.addNode(directoryNode);
               // Also registered for the hybrid lookup, which the second pass uses when the
               // host-qualified name is not found.
               graph.setHybridDirNode(directoryNode);

               processNode.addOutNode(directoryNode);

               directoryNode.addNormalInNode(processNode);

               log.finest("Added out link from " + processNode.getName() + " to " + directoryNode.getName() + " host: " + processNode.getHost());
            }

         }
      }

      // incoming links for a node
      for (NodeVO nodeVO : streamVersionVO.getNodes()) {
         ProcessNode processNode = graph.getProcessNode(nodeVO.getNodeId());

         for (NodeLinkVO nodeLinkVO : nodeVO.getNodeLinks()) {

            // incoming, looped incoming
            if (nodeLinkVO.getDirection().equals("I")
                     || nodeLinkVO.getDirection().equals("L")) {

               // First lookup uses the directory ID built with the reading node's host; when that
               // fails, the ID without a host is looked up among hybrid directory nodes.
               String name = NodeImpl.getDirID(	nodeLinkVO.getId().getLinkName(),
                        nodeLinkVO.getId().getLinkCopyNumber(),
                        nodeLinkVO.getId().getWritingNodeId(),
                        processNode.getHost());

               DirectoryNode directoryNode = (DirectoryNode)graph.getNode(name);

               if (directoryNode == null) {
                  name =
                           NodeImpl.getDirID(nodeLinkVO.getId().getLinkName(),
                                    nodeLinkVO.getId().getLinkCopyNumber(),
                                    nodeLinkVO.getId().getWritingNodeId());

                  directoryNode = (DirectoryNode)graph.getHybridDirNode(name);
                  if (directoryNode == null) {
                     // No directory node under either ID means the reader refers to a link with no
                     // writer, so the build fails with NODEMANAGER01090.
                     throw new ConfigException(new ELMessage(	"NODEMANAGER01090",
                              processNode.getName(),
                              nodeLinkVO.getId().getLinkName()));
                  }
               }

               // HYBRID when exactly one of the two hosts is in offlineStreamHosts. Example:
               // directory host A is not in the set and reader host B is, so false differs from
               // true and the link becomes hybrid.
               if (offlineStreamHosts.contains(directoryNode.getHost()) != offlineStreamHosts.contains(processNode.getHost())) {
                  // some parts of the stream are plain, other parts encrypted
                  directoryNode.setLinkType(DirectoryNode.LinkType.HYBRID);

                  // Only when the directory's host is not in the offline set is the directory
                  // initialised here, ahead of initAll, and the graph and reader marked for online
                  // and hybrid reading.
                  if (!offlineStreamHosts.contains(directoryNode.getHost())) {
                     try {
                        directoryNode.init();
                        graph.setOnlineReadingStream(true);
                        processNode.setHybridReading(true);
                     }
                     catch (DirectoryException e) {
                        log.log(Level.WARNING, "Unable to initialise directory node " + directoryNode, e);
                        throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01086"));
                     }
                  }

                  // Every writer of a hybrid directory is marked as hybrid writing, whatever its
                  // own host.
                  for (Node n : directoryNode.getAllInNodes()) {
                     n.setHybridWriting(true);
                  }
               }

               // Only a normal "I" input clears the reader's start flag; an "L" looped input
               // leaves it unchanged.
               if (nodeLinkVO.getDirection().equals("I")) {
                  processNode.setStart(false);
                  processNode.addNormalInNode(directoryNode);
               }
               else {
                  processNode.addLoopingInNode(directoryNode);
               }

               directoryNode.addOutNode(processNode);
               log.finest("Added in link from "
                        + directoryNode.getName()
                        + " to "
                        + processNode.getName()
                        + " processNode host: "
                        + processNode.getHost()
                        + " dir host: "
                        + directoryNode.getHost());
            }
         }
      }
   }

   /*
    * Get node and stream attributes of a new stream version. Updates nodes with the attributes.
    */
   private void setNewAttributes(Graph graph, StreamVersionVO streamVersionVO) throws ConfigException {

      long streamID = streamVersionVO.getStream().getStreamId();

      // attributes
      try {
         List<StreamAttributeVO> streamAttributes = attributeDao.getStreamAttributes(streamID);
         List<NodeAttributeVO> nodeAttributes = attributeDao.getNodeAttributes(streamID);
         attributes.setNodes(graph.getProcNodeIDs());
         attributes.setAttributes(streamAttributes, nodeAttributes);
      }
      catch (DaoException e) {
         log.log(Level.WARNING, "Unable to load node and stream attributes from the database.", e);
         throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01054"));
      }

      // set attributes for nodes belonging to this host
      for (ProcessNode processNode : graph.getProcNodes(host)) {
         try {
            NodeAttributes nAttributes = attributes.getNodeAttributes(processNode.getNodeID());
            // A node with no attributes keeps whatever it already had.
            if (nAttributes != null) {
               processNode.setAttributes(nAttributes);
            }
         }
         catch (NodeException e) {
            throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01055"));
         }
      }
   }

   /*
    * Get all old nodes and their attributes for stream. Set them for nodes belonging to this host.
    */
   private void setOldAttributes(Graph graph) throws ConfigException {

      Map<Long, NodeAttributes> nodeAttributes = streamStateLoader.getNodeAttributes();

      // set attributes for nodes belonging to this host
      for (ProcessNode processNode : graph.getProcNodes(host)) {

         try {
            NodeAttributes attributes = nodeAttributes.get(processNode.getNodeVersionID());
            if (attributes != null) {
               processNode.setAttributes(attributes);
            }
         }
         catch (NodeException e) {
            throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01055"));
         }
      }
   }

   /*
    * Save stream configuration to the database
    */
   private void saveConfiguration(Graph graph) throws ConfigException {

      try {
         // create new stream
         ExecStreamVO streamVO = new ExecStreamVO();
         ExecStreamId execStreamId = new ExecStreamId();
         execStreamId.setStreamVersionId(streamVersionID);
         execStreamId.setHost(host);
         streamVO.setId(execStreamId);

         if (startMode == StartMode.RECONFIG) {
            streamVO.setActiveVersion(false);
         }

         // nodes
         Set<ExecNodeVO> execNodes = new HashSet<ExecNodeVO>();
         for (ProcessNode processNode : graph.getProcNodes(host)) {
            ExecNodeVO nodeVO = processNode.toExecNodeVO(streamVersionID, host);
            // The ID's stream version is set again to this version after toExecNodeVO has built
            // it.
            nodeVO.getId().setStreamVersionId(streamVersionID);
            execNodes.add(nodeVO);
         }
         streamVO.setExecNodes(execNodes);

         // directories
         Set<ExecDirNodeVO> execDirNodes = new HashSet<ExecDirNodeVO>();
         for (DirectoryNode dirNode : graph.getDirNodes(host)) {
            execDirNodes.add(dirNode.toExecDirNodeVO(streamVersionID, host));
         }

         streamVO.setExecDirNodes(execDirNodes);

         // node statuses
         List<NodeLogVO> nodeLogs = new ArrayList<NodeLogVO>();

         if (startMode == StartMode.RECONFIG) {
            // Logs already stored for this stream and host; each node reuses its stored row when
            // one matches, so its recorded activity is kept.
            List<NodeLogVO> nodeLogsFromDB = streamDao.getNodeLogs(streamID, host);

            for (ProcessNode processNode : graph.getProcNodes(host)) {

               NodeLogVO newNodeLogVO = processNode.toNodeLogVO();
               nodeLogs.add(compareNodeLogs(nodeLogsFromDB, newNodeLogVO));
            }

         }
         else {

            // START: every process node of this host gets a fresh log, and the stream and host
            // logs are moved to this version.
            for (ProcessNode processNode : graph.getProcNodes(host)) {
               // directory and transfer nodes are not listed as nodelog
               nodeLogs.add(processNode.toNodeLogVO());
            }

            // update stream log status to the current stream version
            StreamLogVO streamLogVO = streamDao.getStreamLog(streamID);
            streamLogVO.setCurrentStreamVersionId(streamVersionID);
            streamLogVO.setCurrentStreamVersion(streamVersion);
            streamDao.updateStreamLog(streamLogVO);

            // stream host log of this host
            StreamHostLogVO streamHostLogVO = new StreamHostLogVO();
            StreamHostLogId streamHostLogId = new StreamHostLogId();
            streamHostLogId.setStreamId(streamID);
            streamHostLogId.setHost(host);
            streamHostLogVO.setId(streamHostLogId);
            streamHostLogVO.setCurrentStreamVersionId(streamVersionID);
            streamHostLogVO.setCurrentStreamVersion(streamVersion);
            streamDao.saveOrUpdateStreamHostLog(streamHostLogVO);
         }

         // buffers
         List<StreamBufferVO> buffers = new ArrayList<StreamBufferVO>();
         for (DirectoryNode dirNode : graph.getDirNodes(host)) {
            buffers.add(dirNode.toStreamBufferVO());
         }

         // save everything

         streamDao.updateExecStream(streamVO);
         streamDao.addStreamBuffers(buffers);
         // The exec stream row is updated first, then buffers, then node logs, all within the one
         // transaction opened by buildGraph.
         streamDao.addNodeLogs(streamID, host, nodeLogs);

      }
      catch (DaoException e) {
         log.log(Level.WARNING, "Unable to save stream state to the database.", e);
         throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER01087"));
      }
   }

   /*
    * if node log entry exist use the node activity record from the database, instead of just inserting new node log
    */
   private NodeLogVO compareNodeLogs(List<NodeLogVO> nodeLogsFromDB, NodeLogVO newNodeLogVO) {

      // Linear search that returns the first stored entry whose node ID matches by ==. Example:
      // stored IDs [7, 9] and a new log for 9 return the stored entry for 9, while 12 returns the
      // new log itself.
      for (NodeLogVO existingNodeLogFromDB : nodeLogsFromDB) {
         log.finest("Comparing " + newNodeLogVO.getNodeId() + "/" + newNodeLogVO.getName() + " == "
                  + existingNodeLogFromDB.getNodeId() + "/" + existingNodeLogFromDB.getName());
         if (newNodeLogVO.getNodeId() == existingNodeLogFromDB.getNodeId()) {
            log.finest("Using existing nodelog entry for node " + existingNodeLogFromDB.getNodeId());
            return existingNodeLogFromDB;
         }
      }

      log.finest("Creating new nodelog entry for node " + newNodeLogVO.getNodeId());
      return newNodeLogVO;
   }

   /**
    * Looks up the host's directory row of type "data1" and returns its path; a DaoException
    * becomes NODEMANAGER00047.
    */
   public String getHostBufferDirectory(String host) throws ConfigException {

      try {
         HostDirectoryVO hostDirectoryVO = hostDirectoryDao.findHostDirectoryByType(host, "data1");
         return hostDirectoryVO.getPath();
      }
      catch (DaoException e) {
         log.log(Level.WARNING, "Unable to find host [" + host + "] from the database", e);
         throw new ConfigException(new ELMessage(e.getMsg(), "NODEMANAGER00047"));
      }
   }

   /**
    * Called once for each normal process node; the result receives properties, host state and
    * execution state from buildProcessNodes.
    */
   @ExcludeObfuscate
   protected abstract ProcessNode createProcessNode();

   /**
    * Called once for each outgoing link that is not removed; the node may later be initialised
    * early if its link is hybrid.
    */
   @ExcludeObfuscate
   protected abstract DirectoryNode createDirectoryNode();

   /**
    * Called for each node whose type is transport; transportNodeBuilder connects the results
    * afterwards.
    */
   @ExcludeObfuscate
   protected abstract TransportNode createTransportNode();

   /**
    * Called only for collectors or distributors flagged multi-NE.
    */
   @ExcludeObfuscate
   protected abstract MultiNENode createMultiNENode();

}
