package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

import java.util.List;

/**
 * Prepare, start and wait for a group of nodes.
 * 
 */
@ExcludeObfuscate
public class PrepareNodeGroupPhase extends ProcessNodeGroupOrderPhase
{

    /** For internal use only */
    private int subOrderPhaseID = 0;

    /**
     * Retrieves the order phase ID of the child order phases of this phase.
     *
     * @return <code>int</code> the internal ID of the child order phases. PRECONDITIONS: none
     *
     */
    public int getSubOrderPhaseID()
    {
        return subOrderPhaseID;
    }

    /**
     * Sets the order phase ID of the child order phases. PRECONDITIONS: none
     *
     * @param subOrderPhaseID <code>int</code> for internal use only.
     *
     */
    public void setSubOrderPhaseID(int subOrderPhaseID)
    {
        this.subOrderPhaseID = subOrderPhaseID;
    }

    /**
     * Creates a new <code>PrepareNodeGroupPhase</code>. PRECONDITIONS: none POSTCONDITIONS: none
     */
    public PrepareNodeGroupPhase()
    {
        type = OrderPhase.Type.START_NODE_GROUP;
    }

    /**
     * Creates the child order phases of this phase for the nodes that are not running. PRECONDITIONS: none
     * POSTCONDITIONS: the child order phases of this phase are created
     *
     * @exception OrderException indicates an error while the child phases are analysed
     */
    public void analyse() throws OrderException
    {
        logger.fine("PrepareNodeGroupPhase::analyse()");
        int count = 0;
        // Builds the child phases in four passes, in order: every prepare phase, then every
        // directory start, then every node start, then every node wait. The group runs batches of
        // a single type, so each type has to stay contiguous in the list.
        for (ProcessNode node : nodes)
        {
            // Only nodes that are not RUNNING get phases. A group whose nodes are all running gets
            // no process node phases, and its counters are stored as 0.
            if (node.getState() != Node.State.RUNNING)
            {
                logger.fine("ProcessNodeGroupOrderPhase::analyse()::orderPhases.add(createPrepareNodePhase(node));");
                OrderPhase phase = createPrepareNodePhase(node);
                orderPhases.add(phase);
                count++;
            }
        }

        logger.fine("analyse(): " + OrderPhase.Type.PREPARE_NODE.toString() + ", count:" + count);
        // The count for each type must equal the number of phases of that type added to the list.
        // The group's worker spawning counts this value down to zero to end a batch.
        phaseTypeCounter.put(OrderPhase.Type.PREPARE_NODE, count);

        count = 0;

        for (DirectoryNode node : dirNodes)
        {
            if (node.getState() != Node.State.RUNNING)
            {
                logger.fine("ProcessNodeGroupOrderPhase::analyse()::orderPhases.add(createStartDirPhase(node));");
                orderPhases.add(createStartDirPhase(node));
                count++;
            }
        }
        logger.fine("analyse(): " + OrderPhase.Type.START_DIR.toString() + ", count:" + count);
        phaseTypeCounter.put(OrderPhase.Type.START_DIR, count);

        // With noNodeStart set, only the prepare and directory phases are created. The START_NODE
        // and WAIT_START_NODE counters are then never put into the map.
        if (noNodeStart)
        {
            return;
        }

        count = 0;
        // The node list is read again here, so a node whose state has changed since the prepare
        // pass may get a different number of start phases than prepare phases.
        for (ProcessNode node : nodes)
        {
            if (node.getState() != Node.State.RUNNING)
            {
                logger.fine("ProcessNodeGroupOrderPhase::analyse()::orderPhases.add(createStartNodePhase(node));");
                orderPhases.add(createStartNodePhase(node));
                count++;
            }
        }

        logger.fine("analyse(): " + OrderPhase.Type.START_NODE.toString() + ", count:" + count);
        phaseTypeCounter.put(OrderPhase.Type.START_NODE, count);

        count = 0;
        for (ProcessNode node : nodes)
        {
            if (node.getState() != Node.State.RUNNING)
            {
                logger.fine("ProcessNodeGroupOrderPhase::analyse()::orderPhases.add(createWaitNodeStartPhase(node));");
                orderPhases.add(createWaitNodeStartPhase(node));
                count++;
            }
        }
        logger.fine("analyse(): " + OrderPhase.Type.WAIT_START_NODE.toString() + ", count:" + count);
        phaseTypeCounter.put(OrderPhase.Type.WAIT_START_NODE, count);
    }

    /**
     * Creates a prepare node phase for a specified node. PRECONDITIONS: node != null POSTCONDITIONS: none
     *
     * @param node <code>ProcessNode</code> the node to be prepared
     * @return <code>PrepareNodePhase</code> the created prepare node phase
     */
    private PrepareNodePhase createPrepareNodePhase(ProcessNode node)
    {
        // A prepare phase is the only child marked critical. Start, directory and wait phases are
        // created non-critical.
        PrepareNodePhase prepareNodePhase = orderPhaseFactory.createPrepareNodePhase();
        prepareNodePhase.setAbortable(true);
        prepareNodePhase.setCriticalPhase(true);
        prepareNodePhase.setNode(node);

        return prepareNodePhase;
    }

    /**
     * Creates a start node phase for a specified node. PRECONDITIONS: node != null POSTCONDITIONS: none
     *
     * @param node <code>ProcessNode</code> the node to be started
     * @return <code>StartNodePhase</code> the created start node phase
     */
    private StartNodePhase createStartNodePhase(ProcessNode node)
    {
        StartNodePhase startNodePhase = orderPhaseFactory.createStartNodePhase();
        startNodePhase.setAbortable(true);
        startNodePhase.setCriticalPhase(false);
        startNodePhase.setNode(node);

        return startNodePhase;

    }

    /**
     * Creates a start directory phase for a specified directory node.
     *
     * @param node <code>DirectoryNode</code> the directory node to be started
     * @return <code>StartDirPhase</code> the created start directory phase
     */
    private StartDirPhase createStartDirPhase(DirectoryNode node)
    {
        StartDirPhase startDirPhase = orderPhaseFactory.createStartDirPhase();
        startDirPhase.setAbortable(true);
        startDirPhase.setCriticalPhase(false);
        startDirPhase.setNode(node);

        return startDirPhase;

    }

    /**
     * Creates a wait node start phase for a specified node. PRECONDITIONS: node != null POSTCONDITIONS: none
     *
     * @param node <code>ProcessNode</code> the node to be waited for
     * @return <code>WaitNodeStartPhase</code> the created wait node start phase
     */
    private WaitNodeStartPhase createWaitNodeStartPhase(ProcessNode node)
    {
        WaitNodeStartPhase waitNodeStartPhase = orderPhaseFactory.createWaitNodeStartPhase();
        waitNodeStartPhase.setAbortable(true);
        waitNodeStartPhase.setCriticalPhase(false);
        waitNodeStartPhase.setNode(node);

        return waitNodeStartPhase;
    }

    /**
     * Retrieves the child phases of this phase. PRECONDITIONS: none POSTCONDITIONS: none
     *
     * @return <code>List</code> of <code>OrderPhase</code> the child phases of this phase
     * @see com.veldetia.eventlink.core.nodemanager.order.OrderPhase#getChildPhases()
     */
    @Override
    public List<OrderPhase> getChildPhases()
    {
        return orderPhases;
    }
}
