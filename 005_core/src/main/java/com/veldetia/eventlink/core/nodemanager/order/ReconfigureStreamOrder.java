/*
 * Moves a stream from its running version to a new stream version by turning the difference
 * between the old graph and the new one into an ordered list of order phases. setProperties reads
 * the new version ID and the FLUSH, FORCE and NONODES flags and configures the injected
 * StreamBuilder, so setStreamBuilder must be called before it. init makes sure a stream controller
 * exists, rejects or ignores a switch to the version already running, and builds the new graph.
 * analyse then appends phases in a fixed order: starts for stopped nodes, stops, a milestone,
 * in-place node version switches, the stream version switch, and finally starts. crashRecovery
 * re-attaches hosts, nodes, the new graph and the stream controller to phases already in the list.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.Differences;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;
import com.veldetia.eventlink.core.nodemanager.stream.ConfigException;
import com.veldetia.eventlink.core.nodemanager.stream.StreamBuilder;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.stream.StreamException;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class ReconfigureStreamOrder extends StreamOrder {
    /**
     * Parsed from parameter1; used to find the hosts of the new version, to configure the builder,
     * in the switch and wait-online phases, and in init to detect a switch to the version ID
     * already running.
     */
    private int newStreamVersionID;
    /** new stream version */
    private int newStreamVersion;
    /**
     * True only when parameter2 is exactly "FLUSH"; even then a stop uses the FLUSH method only
     * for nodes that Differences reports as needing a flush.
     */
    private boolean flush;
    /**
     * True only when parameter3 is exactly "FORCE". It skips the configReady check and the
     * wait-sender-stop phases, turns a same-version switch into an ignored order instead of a
     * failed one, and changes which nodes get start phases.
     */
    private boolean forced;
    private StreamBuilder streamBuilder;
    private Logger logger;
    /**
     * True when info2 is "NONODES". It suppresses starts for nodes new in this version and for
     * unchanged non-running nodes on hybrid-link streams. Moved nodes, stopped nodes that
     * handleStartFailed picks up, and the wait-stop-and-start case still get start phases.
     */
    protected boolean noNodeStart;

    /** new graph */
    protected Graph newGraph;


    public ReconfigureStreamOrder() {
        super();
        // The logger is named after the runtime class, so a subclass logs under its own name.
        logger = Logger.getLogger(this.getClass().getName());
    }

    /**
     * @param streamBuilder The streamBuilder to set.
     */
    @ExcludeObfuscate
    public void setStreamBuilder(StreamBuilder streamBuilder) {
        this.streamBuilder = streamBuilder;
    }

    /**
     * The order concerns this host if the host appears in either the old or the new version. A
     * host that only gains or only loses nodes therefore still runs it. Both lookups share one
     * transaction; a DaoException rolls it back and is wrapped as NODEMANAGER01038.
     */
    @Override
    public boolean isThisHostOrder() throws OrderException {
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            Set<String> hosts = new HashSet<String>();
            hosts.addAll(streamDao.getHosts(streamVersionID));
            hosts.addAll(streamDao.getHosts(newStreamVersionID));
            transactionManager.commit(transaction);
            return hosts.contains(host);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01038"));
        }
    }

    /**
     * @see Order#setProperties(OrderVO)
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        // The superclass fills streamID and the other common fields first, and the log line below
        // uses them.
        super.setProperties(orderVO);
        try {
            // A missing parameter1 fails in trim with a NullPointerException and becomes
            // NODEMANAGER01037. Non-numeric text becomes NODEMANAGER01036. Surrounding spaces are
            // tolerated, so " 42 " gives 42.
            newStreamVersionID = Integer.parseInt(orderVO.getParameter1().trim());
            logger.finer("Performing reconfiguration for stream " + streamID + " new stream version id: " + newStreamVersionID);
        } catch (NumberFormatException e) {
            throw new OrderException(new ELMessage("NODEMANAGER01036", e.toString()));
        } catch (NullPointerException e) {
            throw new OrderException(new ELMessage("NODEMANAGER01037", e.toString()));
        }
        // Each comparison puts the constant first, so a null parameter yields false instead of
        // throwing.
        flush = "FLUSH".equals(orderVO.getParameter2());
        forced = "FORCE".equals(orderVO.getParameter3());
        noNodeStart = "NONODES".equals(orderVO.getInfo2());
        // Points the builder at the new version in RECONFIG mode before init calls buildGraph. A
        // missing streamBuilder fails here.
        streamBuilder.setStreamVersionID(newStreamVersionID);
        streamBuilder.setNewStream(true);
        streamBuilder.setStartMode(StreamBuilder.StartMode.RECONFIG);
        logger.finer("Using following parameters in reconfiguration, flush: " + flush + " force: " + forced);
    }

    @Override
    public void init() throws OrderInitException {
        // If the stream is not yet managed, a controller is created for the old streamVersionID so
        // that the version comparison below has something to compare with.
        StreamController streamController = streamManager.getStream(streamID);
        if (streamController == null) {
            streamController = initStreamController();
        }
        super.init();
        // A switch to the version ID already running is not performed. With force, the order
        // finishes as ignored and init returns without building newGraph. Without force, it
        // finishes as failed and throws NODEMANAGER01075.
        if (streamController.getStreamVersionID() == newStreamVersionID) {
            if (forced) {
                try {
                    finishIgnored();
                } catch (OrderException e) {
                    throw new OrderInitException(e.getMsg());
                }
                return;
            }
            try {
                finishFailed();
            } catch (OrderException e) {
                throw new OrderInitException(e.getMsg());
            }
            logger.warning("Reconfiguration failed, trying to switch stream " + streamID + " from version ID " +
                streamController.getStreamVersionID() + " to same version ID as the running one.");
            throw new OrderInitException(new ELMessage("NODEMANAGER01075"));
        }

        try {
            // configReady is skipped when forced. On a ConfigException the builder's stream is
            // deactivated before the error is wrapped as NODEMANAGER01082.
            newGraph = streamBuilder.buildGraph();
            if (!forced) {
                streamBuilder.configReady(newGraph);
            }
        } catch (ConfigException e) {
            streamBuilder.deactivateStream();
            throw new OrderInitException(new ELMessage(e.getMsg(), "NODEMANAGER01082"));
        }
        // Read after buildGraph; it is used only in the start trace line.
        newStreamVersion = streamBuilder.getStreamVersion();
    }

    @Override
    public void crashRecovery() throws OrderException {
        // Each phase type gets back the runtime objects that analyse set when it created the
        // phase; other phase types are left untouched.
        for ( OrderPhase orderPhase : orderPhases ) {
            if (orderPhase instanceof MileStonePhase) {
                ((MileStonePhase)orderPhase).setAllHosts(getAllHosts());
            } else if (orderPhase instanceof SwitchNodeVersionPhase) {
                long nodeID = ((SwitchNodeVersionPhase)orderPhase).getNodeID();
                // Both nodes are looked up by the same ID in the old and the new graph.
                ProcessNode oldNode = graph.getProcessNode(nodeID);
                ProcessNode newNode = newGraph.getProcessNode(nodeID);
                ((SwitchNodeVersionPhase)orderPhase).setOldNode(oldNode);
                ((SwitchNodeVersionPhase)orderPhase).setNewNode(newNode);
            } else if (orderPhase instanceof SwitchStreamVersionPhase) {
                SwitchStreamVersionPhase phase = (SwitchStreamVersionPhase)orderPhase;
                StreamController streamController = streamManager.getStream(streamID);
                phase.setNewGraph(newGraph);
                phase.setStreamID(streamID);
                phase.setStreamController(streamController);
                phase.setOldStreamName(streamName);
            }
        }
    }

    @Override
    public void analyse() throws OrderException {
        // One Differences object is shared by every handler, so all of them classify each node the
        // same way.
        Differences diff = graph.compare(newGraph);
        // The order of these calls is the order in which the phases run. Restarts of stopped nodes
        // come first, then stops, then the milestone. Version switches and starts follow only
        // after the milestone.
        handleStartFailed(diff);
        handleStopNodes(diff);
        // Milestone between the stop phases and the switch & start phases
        orderPhases.add(createMileStonePhase());
        handleSwitchNodes(diff);
        orderPhases.add(createSwitchStreamVersionPhase());
        handleStartNodes(diff);
    }

    @Override
    protected void printStartTraceLog() {
        traceLog.log("Executing '" + type + "' order (ID: " + orderID + ") for stream " +
            streamName + ", from version " + streamVersion + " to version " + newStreamVersion,
            streamID, "L");
    }

    /**
     * Checks getStream again and creates the stream only if it is still absent. A StreamException
     * is logged and wrapped as NODEMANAGER00028.
     */
    private StreamController initStreamController() throws OrderInitException {
        StreamController streamController = streamManager.getStream(streamID);
        if (streamController == null) {
            try {
                streamController = streamManager.createNewStream(streamID, streamVersionID);
            } catch (StreamException e) {
                logger.log(Level.WARNING, "Stream initialisation failed.", e);
                throw new OrderInitException(new ELMessage(e.getMsg(), "NODEMANAGER00028"));
            }
        }
        return streamController;
    }

    private void handleStopNodes(Differences diff) {
        // Walks every node of the old graph, directory nodes included, on all hosts, not just this
        // host's process nodes.
        List<Node> nodes = graph.traverse(false);
        for ( Node node : nodes ) {
            // A needsStop value of 2 is the only one that yields stop phases; 0 yields in-place
            // switches in handleSwitchNodes. Even with a value of 2, a node is stopped only if it
            // is running, will need a start, or is deleted.
            if (diff.needsStop(node) == 2 &&
                (node.getState() == Node.State.RUNNING || needsStart(node, diff) || diff.isDeleted(node))) {
                logger.finer("Node " + node.getName() + " with id " + node.getID() + " needs stop.");

                // Process nodes get a StopNodePhase that records whether the node is deleted.
                // Every other node is cast to DirectoryNode and gets a StopDirPhase. For example,
                // with flush set but needsFlush false, the method is END.
                if (node.getType().isProcessNode()) {
                    StopNodePhase stopPhase = orderPhaseFactory.createStopNodePhase();
                    stopPhase.setAbortable(true);
                    stopPhase.setNode((ProcessNode)node);
                    stopPhase.setNodeDeleted(diff.isDeleted(node));
                    stopPhase.setStopMethod(flush && diff.needsFlush(node) ? Node.StopMethod.FLUSH : Node.StopMethod.END);
                    orderPhases.add(stopPhase);
                } else {
                    StopDirPhase stopPhase = orderPhaseFactory.createStopDirPhase();
                    stopPhase.setAbortable(true);
                    stopPhase.setNode((DirectoryNode)node);
                    stopPhase.setStopMethod(flush && diff.needsFlush(node) ? Node.StopMethod.FLUSH : Node.StopMethod.END);
                    orderPhases.add(stopPhase);
                }

                // Without force, a stopped sender is followed by a phase on the receiver's host
                // that waits until the sender has stopped.
                if (node.getType().isSender() && !forced) {
                    logger.finer("Adding wait sender stop after sender node " + node.getID());
                    TransportNode sender = (TransportNode)node;
                    TransportNode receiver = sender.getOppositeNode();
                    WaitSenderStopPhase phase = orderPhaseFactory.createWaitSenderStopPhase();
                    phase.setAbortable(true);
                    phase.setHost(receiver.getHost());
                    phase.setNode(sender);
                    orderPhases.add(phase);
                }
            }
        }
    }

    private void handleStartFailed(Differences diff) {
        // Only this host's process nodes in the old graph are checked. A node that is not running
        // gets a start phase when needsStart is true; these phases are queued ahead of every stop.
        for ( ProcessNode node : graph.getProcNodes(host) ) {
            if (node.getState() != Node.State.RUNNING) {
                logger.finer("Analysing if node " + node.getID() + " needs start.");
                if (needsStart(node, diff)) {
                    logger.finer("Adding start phase for stopped/failed node " + node.getID());
                    orderPhases.add(createStartNodePhase(node));
                }
            }
        }
    }

    private void handleStartNodes(Differences diff) throws OrderException {
        boolean containHybridLink = false;
        Set<DirectoryNode> hybridLinks = new HashSet<DirectoryNode>();
        List<StartDirPhase> startDirPhases =  new ArrayList<StartDirPhase>();
        // A start phase is prepared for every directory node of the new graph. The hybrid-link
        // ones are collected for the wait-online phase.
        for ( DirectoryNode node : newGraph.getDirNodes()) {
            startDirPhases.add(createStartDirPhase(node));
            if (node.getLinkType() == DirectoryNode.LinkType.HYBRID) {
                containHybridLink = true;
                hybridLinks.add(node);
            }
        }
        WaitOnlineStartPhase waitOnlineStartPhase = null;
        try {
            // The wait phase is always built, so a ConfigException fails the analysis with
            // NODEMANAGER00047 even when the phase is not needed. It is queued ahead of the
            // directory starts only for online-reading streams that have a hybrid link.
            waitOnlineStartPhase = createWaitOnlineStreamPhase(newGraph.getOnlineHost(), hybridLinks);
            if (newGraph.isOnlineReadingStream() && containHybridLink) {
                orderPhases.add(waitOnlineStartPhase);
            }
        } catch (ConfigException e) {
            logger.log(Level.WARNING,"Create WaitOnlineStartPhase failed.", e);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER00047"));
        }
        orderPhases.addAll(startDirPhases);
        boolean havingStartPhase = false;
        // Only this host's process nodes of the new graph are examined. Each is matched by ID
        // against the old graph.
        for (ProcessNode newNode : newGraph.getProcNodes(host)) {
            logger.finer("check if node " + newNode.getID() + " needs start...");
            ProcessNode oldNode = (ProcessNode)graph.getNode(newNode.getID());
            // A node absent from the old graph is new in this version and is started unless
            // NONODES was given.
            if (oldNode == null) {
                if (!noNodeStart) {
                    logger.finer("Adding start phase for node, which did not exist in previous version " + newNode.getID());
                    orderPhases.add(createStartNodePhase(newNode));
                    havingStartPhase = true;
                }
                continue;
            }
            // For a moved node, the new instance starts only after a phase waits for the old
            // instance to stop.
            if (diff.isHostChanged(oldNode)) {
                logger.finer("Adding start phase for node, which has moved to another host. Node ID:" + newNode.getID());
                orderPhases.add(createWaitNodeStopPhase(oldNode));
                orderPhases.add(createStartNodePhase(newNode));
                havingStartPhase = true;
                continue;
            }
            // Unchanged nodes are started again only on hybrid-link streams where the old node was
            // not running. When forced, this holds only for a running node, which was switched in
            // place without a stop; a stopped one is started below.
            if (diff.needsStop(oldNode) != 2 && (!forced || oldNode.getState() == Node.State.RUNNING)) {
                if (containHybridLink && !noNodeStart && oldNode.getState() != Node.State.RUNNING) {
                    orderPhases.add(createStartNodePhase(newNode));
                    havingStartPhase = true;
                    continue;
                }
                logger.finer("node " + newNode.getID() + " do not need start.");
            } else {
                // Reached when the old node needed a stop, or when force is used and the node was
                // not running. Example: forced, needsStop 0 and state STOPPED fails the test above
                // and skips the next branch, so a wait-stop phase and a start phase are added.
                Node.State nodeStatus = oldNode.getState();
                // Without force, a node that was not running is restarted only on a hybrid-link
                // stream and only without NONODES.
                if (nodeStatus != Node.State.RUNNING && !forced) {
                    if (!noNodeStart && nodeStatus != Node.State.RUNNING && containHybridLink) {
                        orderPhases.add(createStartNodePhase(newNode));
                        havingStartPhase = true;
                    } else {
                        logger.finer("node " + newNode.getID() + " do not need start.");
                    }
                    continue;
                }
                logger.finer("Adding start phase for node, which needed starting " + newNode.getID() + " forced: " + forced +
                    " nodeStatus == Node.State.RUNNING: " + (nodeStatus == Node.State.RUNNING));
                orderPhases.add(createWaitNodeStopPhase(oldNode));
                orderPhases.add(createStartNodePhase(newNode));
                havingStartPhase = true;
            }
        }
        // The wait-online phase is dropped again when no process node start was added.
        if (!havingStartPhase) {
            orderPhases.remove(waitOnlineStartPhase);
        }
    }

    private void handleSwitchNodes(Differences diff) {
        // Nodes whose needsStop value is 0 keep running and are switched to their new-version node
        // in place. The new node is looked up by getNodeID in the new graph.
        for ( ProcessNode node : graph.getProcNodes(host) ) {
            if (diff.needsStop(node) == 0) {
                logger.finer("Adding switch node version phase for node " + node.getID());
                SwitchNodeVersionPhase phase = orderPhaseFactory.createSwitchNodeVersionPhase();
                phase.setHost(node.getHost());
                phase.setOldNode(node);
                phase.setNewNode(newGraph.getProcessNode(node.getNodeID()));
                orderPhases.add(phase);
            }
        }
    }

    /**
     * The checks run in order. A node moved to another host under force needs no start. A
     * transport node always needs a start. Any other node needs a start only if one of its input
     * nodes needs a flush; for example, a node whose inputs need no flush returns false.
     */
    private boolean needsStart(Node node, Differences diff) {
        if (diff.isHostChanged(node) && forced) {
            logger.finer("Node " + node.getName() + " host has changed and force is in use, no start needed.");
            return false;
        }
        if (node.getType().isTransport()) {
            logger.finer("Transport node " + node.getName() + " detected, start needed.");
            return true;
        }
        for ( Node inNode : node.getAllInNodes() ) {
            if (diff.needsFlush(inNode)) {
                logger.finer("Node " + inNode.getName() + " needs flushing, start needed.");
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the offline hosts of the old and new graphs, so the milestone covers hosts that
     * leave the stream as well as hosts that join it.
     */
    private Set<String> getAllHosts() {
        Set<String> hosts = graph.getOfflineHosts();
        hosts.addAll(newGraph.getOfflineHosts());
        return hosts;
    }

    /**
     * The milestone is critical and abortable, has index 1, is placed on this host, and spans all
     * hosts of both versions.
     */
    private MileStonePhase createMileStonePhase(){
        MileStonePhase mileStonePhase = orderPhaseFactory.createMileStonePhase();
        mileStonePhase.setAbortable(true);
        mileStonePhase.setCriticalPhase(true);
        mileStonePhase.setAllHosts(getAllHosts());
        mileStonePhase.setIndex(1);
        mileStonePhase.setHost(host);
        return mileStonePhase;
    }

    /**
     * Carries everything the switch needs: new graph, name, version and version ID, the old name,
     * and this stream's controller as looked up now.
     */
    private SwitchStreamVersionPhase createSwitchStreamVersionPhase(){
        SwitchStreamVersionPhase switchStreamVersionPhase = orderPhaseFactory.createSwitchStreamVersionPhase();
        switchStreamVersionPhase.setNewGraph(newGraph);
        switchStreamVersionPhase.setStreamID(streamID);
        switchStreamVersionPhase.setNewStreamName(streamBuilder.getStreamName());
        switchStreamVersionPhase.setNewStreamVersion(streamBuilder.getStreamVersion());
        switchStreamVersionPhase.setNewStreamVersionID(newStreamVersionID);
        switchStreamVersionPhase.setOldStreamName(streamName);
        switchStreamVersionPhase.setHost(host);
        StreamController streamController = streamManager.getStream(streamID);
        switchStreamVersionPhase.setStreamController(streamController);
        return switchStreamVersionPhase;
    }

    private StartNodePhase createStartNodePhase(ProcessNode node) {
        StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
        startNodePhase.setAbortable(true);
        startNodePhase.setCriticalPhase(false);
        startNodePhase.setNode(node);
        return startNodePhase;
    }

    private StartDirPhase createStartDirPhase(DirectoryNode node) {
        StartDirPhase startDirPhase = orderPhaseFactory.createStartDirPhase();
        startDirPhase.setAbortable(true);
        startDirPhase.setCriticalPhase(false);
        startDirPhase.setNode(node);
        return startDirPhase;
    }

    /**
     * Critical and abortable; it gets the hybrid links and this host's buffer directory from the
     * builder, which may throw ConfigException.
     */
    private WaitOnlineStartPhase createWaitOnlineStreamPhase(String onlineHost, Set<DirectoryNode> hybridLinks) throws ConfigException {
        WaitOnlineStartPhase waitOnlineStartPhase = orderPhaseFactory.createWaitOnlineStartPhase();
        waitOnlineStartPhase.setHybridLinks(hybridLinks);
        waitOnlineStartPhase.setAbortable(true);
        waitOnlineStartPhase.setCriticalPhase(true);
        waitOnlineStartPhase.setOnlineHost(onlineHost);
        waitOnlineStartPhase.setStreamID(streamID);
        waitOnlineStartPhase.setHost(host);
        waitOnlineStartPhase.setStreamVersionId(newStreamVersionID);
        waitOnlineStartPhase.setHostBufferDirectory(streamBuilder.getHostBufferDirectory(host));
        return waitOnlineStartPhase;
    }

    /**
     * Critical and placed on this host; it is queued before a start of the same node ID so that
     * the new instance waits for the old one.
     */
    private OrderPhase createWaitNodeStopPhase(ProcessNode node) {
        WaitNodeStopPhase waitNodeStopPhase = orderPhaseFactory.createWaitNodeStopPhase();
        waitNodeStopPhase.setAbortable(true);
        waitNodeStopPhase.setCriticalPhase(true);
        waitNodeStopPhase.setHost(host);
        waitNodeStopPhase.setNode(node);
        return waitNodeStopPhase;
    }
}
