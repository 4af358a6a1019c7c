/*
 * Base for orders that act on one stream version. setProperties requires both the stream ID and
 * the version ID. init looks up the stream's controller in StreamManager and caches its graph,
 * name and version. setOrderPhases rebuilds stored phases and binds node phases to that graph,
 * which is assigned in init, so init must come first for those phases to resolve their nodes.
 * isThisHostOrder reads the version's host set through the DAO to tell whether this host takes
 * part.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.stream.StreamManager;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * Used for stream orders. The 'init' method takes the stream graph from the stream controller, the 'analyse' method
 * prepares the order phases for the nodes of the stream.
 */
@ExcludeObfuscate
public abstract class StreamOrder extends Order {

    protected Graph graph;
    /**
     * Used for the host lookup; streamID itself is inherited from Order.
     */
    protected long streamVersionID;

    private Logger logger = Logger.getLogger(getClass().getName());

    protected StreamDao streamDao;
    protected StreamManager streamManager;
    protected String streamName;
    protected int streamVersion;
    protected int maxConcurrentCollectorStartup;

    @ExcludeObfuscate
    public void setStreamManager(StreamManager streamManager) {
        this.streamManager = streamManager;
    }

    @ExcludeObfuscate
    public void setStreamDao(StreamDao streamDao) {
        this.streamDao = streamDao;
    }

    /**
     * Verifies if this stream order is concerning the current host.
     *
     * @return true if the stream version has nodes on this host
     */
    @Override
    public boolean isThisHostOrder() throws OrderException {
        // The read runs in its own transaction, committed before the membership check; a
        // DaoException rolls back and is rethrown as NODEMANAGER01038.
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            Set<String> hosts = streamDao.getHosts(streamVersionID);
            transactionManager.commit(transaction);
            return hosts.contains(host);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01038"));
        }
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);

        // Both IDs are checked before either is assigned, so a rejected order leaves the fields
        // unchanged.
        if (orderVO.getStreamId() == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01084"));
        }
        if (orderVO.getStreamVersionId() == null) {
            throw new OrderException(new ELMessage("NODEMANAGER01085"));
        }
        streamID = orderVO.getStreamId();
        streamVersionID = orderVO.getStreamVersionId();
    }

    @Override
    public void setOrderPhases(List<OrderPhaseVO> phaseList) throws OrderException {
        for (OrderPhaseVO phase : phaseList) {
            // The factory chooses the phase class from the stored phase type.
            OrderPhase orderPhase = orderPhaseFactory.createOrderPhase(phase);
            if (orderPhase==null) {
                logger.log(Level.INFO, "OrderPhase is NULL, phase type is "+phase.getType());
            }
            // Node-bound phase kinds receive the graph to find their node by the stored data; all
            // other kinds use the plain setProperties.
            if (orderPhase instanceof ProcessNodeOrderPhase) {
                ((ProcessNodeOrderPhase) orderPhase).setProperties(phase, graph);
            } else if (orderPhase instanceof ProcessNodeGroupOrderPhase) {
                ((ProcessNodeGroupOrderPhase) orderPhase).setProperties(phase, graph);
            } else if (orderPhase instanceof DirectoryNodeOrderPhase) {
                ((DirectoryNodeOrderPhase) orderPhase).setProperties(phase, graph);
            } else {
                orderPhase.setProperties(phase);
            }
            // Phases are appended in list order after any already present.
            orderPhases.add(orderPhase);
        }
    }

    public int getMaxConcurrentCollectorStartup() {
        return maxConcurrentCollectorStartup;
    }

    @ExcludeObfuscate
    public void setMaxConcurrentCollectorStartup(int maxConcurrentCollectorStartup) {
        this.maxConcurrentCollectorStartup = maxConcurrentCollectorStartup;
    }

    @Override
    public void init() throws OrderInitException {
        // A stream unknown to the manager fails init with NODEMANAGER01086 before any field is
        // set.
        StreamController streamController = streamManager.getStream(streamID);
        if (streamController == null) {
            throw new OrderInitException(new ELMessage("NODEMANAGER01086"));
        }
        graph = streamController.getGraph();
        streamName = streamController.getStreamName();
        streamVersion = streamController.getStreamVersion();
    }

    @Override
    protected void printStartTraceLog() {
        // The trace entry is tagged with the stream ID and the level "L".
        traceLog.log("Executing '" + type + "' order (ID: " + orderID + ") for stream " + streamName +
                ", version " + streamVersion, streamID, "L");
    }
}
