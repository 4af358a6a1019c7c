package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeExecutionVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.Date;
import java.util.logging.Logger;

/**
 * An order phase targeted at a node.
 * 
 */
@ExcludeObfuscate
public abstract class ProcessNodeOrderPhase extends OrderPhase
{

    /**
     * The node subjected to the order phase.
     */
    protected ProcessNode node;
    /**
     * The node DAO used to access the node data of the OP DB.
     */
    protected NodeDao nodeDao;
    /**
     * Creates a logger for logging the messages sent by methods of this class.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Sets the node which is targeted by the node order phase. PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param node <code>ProcessNode</code> the targeted node.
     */
    public void setNode(ProcessNode node)
    {
        this.node = node;
        // The host is copied from the node at this point. The group phase uses it to decide
        // whether this child runs on its host.
        this.host = node.getHost();
    }

    /**
     * Sets the instance of the node DAO to be used to access the node data of the operational database.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param nodeDao <code>NodeDao</code> an interface for implementations of the node DAO
     */
    @ExcludeObfuscate
    public void setNodeDao(NodeDao nodeDao)
    {
        this.nodeDao = nodeDao;
    }

    /**
     * INTERNAL USE ONLY.<br>
     * Initialises the <code>ProcessNodeOrderPhase</code> instance from a value object.
     * 
     * @param orderPhaseVO <code>OrderPhaseVO</code> the value object containing the order's
     *        configuration information
     * @param graph <code>Graph</code> the graph describing the stream
     * @exception OrderException indicates an error in order phase configuration.
     */
    public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph) throws OrderException
    {
        super.setProperties(orderPhaseVO);
        try
        {
            // The target ID is parsed as an int and widened to a long. A value outside the int
            // range, or one that is not numeric, is only logged, and the node stays unset.
            long nodeID = Integer.parseInt(orderPhaseVO.getTargetId());
            this.node = graph.getProcessNode(nodeID);
        }
        catch (NumberFormatException e)
        {
            logger.warning("Unable to set the properties of order phase, invalid node ID: " + e);
        }
    }

    /**
     * Retrieves the value object of a node order phase.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @return <code>OrderPhaseVO</code> describing the node order phase instance.
     */
    public OrderPhaseVO toVO()
    {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setTargetId(node.getNodeID() + "");
        orderPhaseVO.setInfo1(node.getStreamName());
        orderPhaseVO.setInfo2(node.getName());
        orderPhaseVO.setStreamId(node.getStreamID());
        return orderPhaseVO;
    }

    /**
     * Sets information about node execution in the OP DB. PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @exception DaoException indicates that information about node execution is not set
     */
    protected void startNodeInDB() throws DaoException
    {
        // We need to fetch current date at once to ensure consistency for the
        // set of time parameters.
        DBDate time = new DBDate(new Date());

        // Three records are updated in turn: the node log, a new execution row whose generated ID
        // is stored on the node, and the exec node entry pointing at that execution.
        NodeLogVO nodeLog = nodeDao.getNodeLog(node.getNodeID());
        nodeLog.setActiveNode(true);
        nodeLog.setStatus(Node.State.RUNNING.toString());
        nodeLog.setHost(node.getHost());
        nodeLog.setLastStartSystem(time.getSystem());
        nodeDao.updateNodeLog(nodeLog);

        // Log node execution
        NodeExecutionVO execution = new NodeExecutionVO();
        execution.setHost(node.getHost());
        execution.setNodeId(node.getNodeID());
        execution.setStatus(Node.State.RUNNING.toString());
        execution.setStreamId(node.getStreamID());
        execution.setStreamVersionId(node.getStreamVersionID());
        execution.setStartTimeGMT(time.getGMT());
        execution.setStartTimeLocal(time.getLocal());
        execution.setStartTimeSystem(time.getSystem());
        execution.setStartTimeLocalTZ(time.getLocalTZ());
        execution.setStartTimeSystemTZ(time.getSystemTZ());
        nodeDao.createNodeExecution(execution);

        // Set the execution ID.
        node.setExecutionID(execution.getNodeExecId());

        // Set the exec node status
        ExecNodeVO execNode = nodeDao.getExecNode(node.getStreamVersionID(), node.getHost(), node.getNodeVersionID());
        execNode.setStatus(Node.State.RUNNING.toString());
        execNode.setNodeExecId(execution.getNodeExecId());
        nodeDao.updateExecNode(execNode);
    }

    /**
     * Sets information about node termination in the OP DB. PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param state <code>Node.State</code> the final state of a node
     * @param deleted <code>boolean</code> a value indicating whether or not the node is deleted
     * 
     * @exception DaoException indicates that information about node termination is not set
     */
    protected void stopNodeInDB(Node.State state, boolean deleted) throws DaoException
    {
        NodeLogVO nodeLog = nodeDao.getNodeLog(node.getNodeID());
        // The node log is only changed when this host still owns it. That way a node that is now
        // running elsewhere keeps its status.
        if (nodeLog.getHost().equals(node.getHost()))
        {
            nodeLog.setActiveNode(!deleted);
            nodeLog.setStatus(state.toString());
            nodeDao.updateNodeLog(nodeLog);
        }

        ExecNodeVO execNode = nodeDao.getExecNode(node.getStreamVersionID(), node.getHost(), node.getNodeVersionID());
        execNode.setStatus(state.toString());
        nodeDao.updateExecNode(execNode);

        // An execution ID of 0 or below means startNodeInDB never recorded an execution, so there
        // is no row to close.
        if (node.getExecutionID() > 0)
        {
            NodeExecutionVO execution = nodeDao.getNodeExecution(node.getExecutionID());

            execution.setStatus(state.toString());

            // We need to fetch current date at once to ensure consistency for the
            // set of time parameters.
            DBDate time = new DBDate(new Date());

            execution.setEndTimeGMT(time.getGMT());
            execution.setEndTimeLocal(time.getLocal());
            execution.setEndTimeSystem(time.getSystem());
            execution.setEndTimeLocalTZ(time.getLocalTZ());
            execution.setEndTimeSystemTZ(time.getSystemTZ());

            nodeDao.updateNodeExecution(execution);
        }
        else
        {
            logger.fine("Node execution id is not set. Execution information is not updated.");
        }
    }
}
