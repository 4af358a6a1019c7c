/*
 * Builds the phase list that starts a stream on one host. setProperties requires a non-zero stream
 * version and reads the NONODES switch. init gets or creates the stream's controller and checks
 * its version before calling the superclass init. analyse then adds phases in a fixed order: an
 * optional wait for the online stream, one collector group phase, prepare phases, directory start
 * phases, an optional hidden-stream activation, and, unless NONODES was given, start and wait
 * phases. Individual node phases are created only for nodes that are not RUNNING when analyse
 * runs.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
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

/**
 * Order to start a full stream.
 *
 */
@ExcludeObfuscate
public class StartStreamOrder extends StreamOrder {

    /**
     * Set by initStreamController. isNewStream records whether the controller had to be created,
     * and analyse uses that flag to decide whether an ActivateHiddenStreamPhase is added.
     */
    private StreamController streamController;
    private boolean isNewStream;
    /**
     * True only when parameter1 equals "NONODES" exactly; null or any other value gives false. It
     * ends analyse before the start and wait phases and is also passed to the collector group
     * phase.
     */
    private boolean noNodeStart;
    /**
     * Needed only when the graph has an online reading stream, where createWaitOnlineStreamPhase
     * asks it for the host buffer directory.
     */
    private StreamBuilder streamBuilder;
    private Logger logger = Logger.getLogger(this.getClass().getName());


    /**
     * Sets the stream builder
     * @param streamBuilder stream builder used to resolve the host buffer directory
     */
    @ExcludeObfuscate
    public void setStreamBuilder(StreamBuilder streamBuilder) {
        this.streamBuilder = streamBuilder;
    }

    /**
     * Set the properties.
     *
     * @param orderVO order properties
     */
    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // A zero version is rejected because initStreamController compares it with, or creates,
        // the controller's version.
        if (streamVersionID == 0) {
            throw new OrderException(new ELMessage("NODEMANAGER01083"));
        }
        noNodeStart = "NONODES".equals(orderVO.getParameter1());
    }

    /**
     * Do initialisation.
     */
    @Override
    public void init() throws OrderInitException {
        // The controller is resolved first. If creation fails or the version does not match,
        // OrderInitException is thrown and super.init() never runs.
        initStreamController();
        super.init();
    }

    /**
     * Analyse.
     */
    @Override
    public void analyse() throws OrderException {
        // hybridLinks collects the HYBRID directory nodes that will be started and is handed to
        // the wait-online phase. The directory phases are built here but added later, after the
        // prepare phases.
        Set<DirectoryNode> hybridLinks = new HashSet<DirectoryNode>();
        List<StartDirPhase> startDirPhases = new ArrayList<StartDirPhase>();

        for (DirectoryNode node : graph.getDirNodes(host)) {
            // Directory nodes linked from a collector get no StartDirPhase of their own.
            if (node.getState() != Node.State.RUNNING && !node.isLinkedFromCollector()) {
                startDirPhases.add(createStartDirPhase(node));
                if (node.getLinkType() == DirectoryNode.LinkType.HYBRID) {
                    hybridLinks.add(node);
                }
            }
        }

        // Add wait for online phase if we have online reading stream.
        if (graph.isOnlineReadingStream()) {
            try {
                // A ConfigException from building this phase is logged and rethrown as
                // NODEMANAGER00047, so analyse stops before the collector group or any later phase
                // is added.
                orderPhases.add(createWaitOnlineStreamPhase(hybridLinks));
            } catch(ConfigException e) {
                logger.log(Level.WARNING, "Create WaitOnlineStartPhase failed.", e);
                throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER00047"));
            }
        }

        // The group phase runs its own analyse while being created, so a failure there also aborts
        // this order's analyse.
        PrepareNodeGroupPhase prepareNodeGroupPhase = createPrepareCollectorGroupPhase();
        orderPhases.add(prepareNodeGroupPhase);

        // The same filter (not RUNNING, not a collector) appears in all three process-node loops.
        // Collectors are handled only through the group phase.
        for (ProcessNode node : graph.getProcNodes(host)) {
            if (node.getState() != Node.State.RUNNING && !node.getType().isCollector()) {
                orderPhases.add(createPrepareNodePhase(node));
            }
        }

        // Directory starts are added only after every process node has a prepare phase.
        orderPhases.addAll(startDirPhases);

        // Activation is added only when the controller already existed before this order.
        if (!this.isNewStream) {
            ActivateHiddenStreamPhase activateHiddenStreamPhase =
                    createActivateHiddenStreamPhase();
            orderPhases.add(activateHiddenStreamPhase);
        }

        // If NONODES start, just return.
        if (noNodeStart) return;

        // All start phases are queued before any wait phase. For nodes A and B the tail is startA,
        // startB, waitA, waitB, so the nodes start without waiting on each other.
        for (ProcessNode node : graph.getProcNodes(host)) {
            if (node.getState() != Node.State.RUNNING && !node.getType().isCollector()) {
                orderPhases.add(createStartNodePhase(node));
            }
        }

        for (ProcessNode node : graph.getProcNodes(host)) {
            if (node.getState() != Node.State.RUNNING && !node.getType().isCollector()) {
                orderPhases.add(createWaitNodeStartPhase(node));
            }
        }
    }

    // initialise stream controller (get or create)
    private void initStreamController() throws OrderInitException {
        // retrieve existing controller for this stream
        streamController = streamManager.getStream(streamID);

        // if controller doesnt exist, create it
        if (streamController == null) {
            // The flag is set before createNewStream, so it stays true even if creation then
            // throws.
            isNewStream = true;
            try {
                streamController =
                    streamManager.createNewStream(streamID, streamVersionID);
            } catch(StreamException e) {
                logger.warning("Stream initialisation failed: " + e);
                throw new OrderInitException(new ELMessage(e.getMsg(), "NODEMANAGER00028"));
            }
        } else {
            isNewStream = false;
            // An existing controller must match the ordered version. For example, ordering version
            // 7 against a running version 5 fails with NODEMANAGER00041 and names both versions.
            if (streamController.getStreamVersionID() != streamVersionID) {
                throw new OrderInitException(
                        new ELMessage("NODEMANAGER00041",
                        streamController.getStreamName(),
                        streamVersionID, streamController.getStreamVersionID()));
            }
        }
    }

    /**
     * Covers the host's collector process nodes and collector directory nodes, which the other
     * phases skip.
     */
    private PrepareNodeGroupPhase createPrepareCollectorGroupPhase() throws OrderException {
        PrepareNodeGroupPhase prepareCollectorGroupPhase =
            orderPhaseFactory.createPrepareNodeGroupPhase();
        prepareCollectorGroupPhase.setAbortable(true);
        prepareCollectorGroupPhase.setCriticalPhase(false);
        prepareCollectorGroupPhase.setNodes(graph.getCollectorNodes(host));
        prepareCollectorGroupPhase.setDirectoryNodes(graph.getDirCollectorNodes(host));
        prepareCollectorGroupPhase.setOrderFactory(orderPhaseFactory);
        prepareCollectorGroupPhase.setHost(host);
        prepareCollectorGroupPhase.setStreamId(streamID);
        prepareCollectorGroupPhase.setStreamName(streamName);
        // Limits how many collectors the group phase starts at the same time.
        prepareCollectorGroupPhase.setMaxConcurrentNodeStartup(maxConcurrentCollectorStartup);
        prepareCollectorGroupPhase.setPhaseTarget("Collectors");
        prepareCollectorGroupPhase.setNoNodeStart(noNodeStart);
        prepareCollectorGroupPhase.analyse();
        return prepareCollectorGroupPhase;
    }

    private PrepareNodePhase createPrepareNodePhase(ProcessNode node) {
        PrepareNodePhase prepareNodePhase = orderPhaseFactory.createPrepareNodePhase();
        prepareNodePhase.setAbortable(true);
        // Prepare phases are critical, while the start, directory and wait phases are not.
        prepareNodePhase.setCriticalPhase(true);
        prepareNodePhase.setNode(node);
        return prepareNodePhase;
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

    private WaitNodeStartPhase createWaitNodeStartPhase(ProcessNode node) {
        WaitNodeStartPhase waitNodeStartPhase = orderPhaseFactory.createWaitNodeStartPhase();
        waitNodeStartPhase.setAbortable(true);
        waitNodeStartPhase.setCriticalPhase(false);
        waitNodeStartPhase.setNode(node);
        return waitNodeStartPhase;
    }

    private ActivateHiddenStreamPhase createActivateHiddenStreamPhase() {
        ActivateHiddenStreamPhase activateHiddenStreamPhase =
                orderPhaseFactory.createActivateHiddenStreamPhase();
        activateHiddenStreamPhase.setAbortable(true);
        activateHiddenStreamPhase.setCriticalPhase(false);
        activateHiddenStreamPhase.setHost(host);
        activateHiddenStreamPhase.setStreamId(streamID);
        activateHiddenStreamPhase.setStreamVersionID(streamVersionID);
        activateHiddenStreamPhase.setStreamVersion(streamVersion);
        return activateHiddenStreamPhase;
    }

    /**
     * Critical and abortable. Its ConfigException is wrapped by analyse.
     */
    private WaitOnlineStartPhase createWaitOnlineStreamPhase(Set<DirectoryNode> hybridLinks)
            throws ConfigException {
        WaitOnlineStartPhase waitOnlinePhase =
                orderPhaseFactory.createWaitOnlineStartPhase();
        waitOnlinePhase.setHybridLinks(hybridLinks);
        waitOnlinePhase.setCriticalPhase(true);
        waitOnlinePhase.setAbortable(true);
        waitOnlinePhase.setOnlineHost(graph.getOnlineHost());
        waitOnlinePhase.setStreamID(this.streamID);
        waitOnlinePhase.setHost(host);
        waitOnlinePhase.setStreamVersionId(this.streamVersionID);
        // This is where a ConfigException can come from, via the stream builder's lookup of the
        // host buffer directory.
        waitOnlinePhase.setHostBufferDirectory(streamBuilder.getHostBufferDirectory(host));
        return waitOnlinePhase;
    }
}
