package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.nodemanager.audit.AuditNode;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.util.List;
import java.util.Map;

/**
 * Represents a single ProcessNode.
 */
public interface ProcessNode extends AuditNode,Node
{
    /**
     * Bit flags, so they can be OR-ed together into one mask; each sits in its own bit (1, 2, 4)
     * and a new flag must take the next free bit, 0x008.
     */
    static final int MONITOR_ALIVE    = 0x001; // monitor only if alive
    static final int MONITOR_RUNNING  = 0x002; // monitor only if running
    static final int MONITOR_WAITING  = 0x004; // monitor only if waiting

    /**
     * Abort reason codes run from 1 to 7; zero is never used, so it cannot be confused with any of
     * these reasons.
     */
    static final int ABORT_ABORTED = 1;
    static final int ABORT_KILLED = 2;
    static final int ABORT_TERMINATED = 3;
    static final int ABORT_FAILED = 4;
    static final int ABORT_TERMINATED_D = 5;
    static final int ABORT_FAILED_D = 6;
    static final int ABORT_RESTART = 7;

    /**
     * Sets the Streamversion and the NodeVO objects.
     * @param streamVersionVO the streamversion VO object
     * @param vo the NodeVO object
     * @throws NodeException if the properties cannot be set
     */
    void setProperties(StreamVersionVO streamVersionVO, NodeVO vo) throws NodeException;

    /**
     * Adds a new removed link.
     * @param linkName the name of the removed link
     */
    void addRemovedLink(String linkName);

    /**
    * Replicates the naming of keys from a different node to this node.
    * @param node the node to replicate from.
    */
    void replicateNode(ProcessNode node);

    /**
     * Set zero threshold
     * @param threshold number of zero outputs
     */
    void setZeroThreshold(int threshold);

    /**
     * Set node state
     * @param state node state
     */
    void setState(String state);

    /**
     * Sets the NodeAttributes object associated with this node.
     * @param attrs a NodeAttributes object
     * @throws NodeException if the attributes cannot be set
     */
    void setAttributes(NodeAttributes attrs) throws NodeException;

    /**
     * Initializes the process node
     * @throws NodeException exception
     */
    void init() throws NodeException;

    /**
     * Returns the NodeVersionID of this node.
     * @return the NodeVersionID associated with the version of the Stream this node has been parsed from.
     */
    long getNodeVersionID();

    /**
     * Returns the Stream version ID.
     * @return the streamversion ID
     */
    long getStreamVersionID();

    /**
     * Returns the ProcessNode's execution ID.
     * @return the execution id
     */
    long getExecutionID();

    /**
     * Returns the host on which the node is running.
     * @return the host
     */
    String getHost();

    /**
     * Returns the state of the node.
     */
    State getState();

    /**
     * Sets the execution ID
     */
    void setExecutionID(long executionID);

    /**
     * Sets the stream name.
     * @param s the stream name
     */
    void setStreamName(String s);

    /**
     * Returns information associated with the node.
     * @return the NodeInfo object associated with the node
     */
    NodeInfo getNodeInfo();

    /**
     * Returns the node flags object associated with this node.
     * @return the NodeFlags object associated with this node
     */
    NodeFlags getFlags();

    /**
     * Returns the NodeAttributes object associated with this node. This can be needed to retrieve a specific
     * attribute, without looping through all attributes
     * @return the NodeAttributes object associated with this node
     */
    NodeAttributes getAttributes();

    /**
     * Returns the number of consecutive zero outputs before this node is disabled.
     * @return the number of consecutive zero outputs
     */
    int getZeroThreshold();

    /**
     * Returns the directories associated with this node.
     * @return the NodeDir list
     */
    List<NodeDir> getDirs();

    /**
     * Disables this node.
     */
    void disable();

    /**
     * Reconfigures a single attribute
     * @param attribute the attribute to reconfigure
     * @throws NodeException
     */
    void reconfigureAttribute(Attribute attribute) throws NodeException;

    /**
     * Reprocesses data immediately.
     * @param param the reprocess parameter
     * @throws NodeException
     */
    void reprocessNow(String param) throws NodeException;

    /**
     * Reprocesses data immediately.
     * @param name the name of the parameter to reprocess
     * @param key the key
     * @param param the reprocess parameters
     * @throws NodeException
     */
    void reprocessNow(String name, String key, Map<String, List<String>> param) throws NodeException;

    /**
     * Runs the schedule immediately.
     */
    void runSchedule() throws NodeException;

    /**
     * Copies the data to the destination, including only the requested number of bytes.
     * @param file filename to copy
     * @param bytes how many bytes to copy
     * @param destination the destination
     */
    void copyData(String file, int bytes, String destination) throws NodeException;

    /**
     * Reprocesses data immediately.
     * @param name the name of the parameter to reprocess
     * @param key1 the first key
     * @param key2 the second key
     * @param value the values
     * @throws NodeException
     */
    void reprocessNow(String name, String key1, String key2, String[] value) throws NodeException;

    /**
     * Starts the node.
     * @param method the StartMethod to be used
     * @throws NodeException when there's something wrong
     */
    void start(StartMethod method) throws NodeException;

    /**
    * Stop the node with the specified Stopmethod.
    * @param method the StopMethod to be used
    * @throws NodeException If there's a problem with stopping the node.
    */
    void stop(StopMethod method) throws NodeException;

    /**
    * Issues a kill on all processes.
    */
    void kill();

    /**
    * Monitors the ProcessNode.
    * @return node status
    */
    NodeStatus monitor();

    /**
    * Issue a crash recovery on the ProcessNode.
    */
    void crashRecovery();

    /**
    * Creates the necessary directories for this node.
    */
    void createDirectories();

    /**
    * Deletes the symlinks
    */
    void deleteSymlinks();

    /**
    * Creates the symlinks
    * @throws NodeException
    */
    void createSymlinks() throws NodeException;
    
    /**
     * Builds the execution record for this node under the given stream execution, tagged with the
     * host address passed in by the caller.
     */
    ExecNodeVO toExecNodeVO(long streamExecutionID, String ipaddress);

    NodeLogVO toNodeLogVO();

    /**
     * Returns one DBStruct per binary that was checked; TransportNode returns a single entry
     * holding the canonical path of its copied binary.
     */
    List<DBStruct> checkBinaries() throws NodeException;

    /**
     * Orders this node against another one; TransportNode always returns 0, so transport nodes
     * never order relative to each other.
     */
    int compare(ProcessNode node);

    /**
     * Continues a node execution that was interrupted; it may throw NodeException when the
     * execution cannot go on.
     */
    void continueExecution() throws NodeException;

    /**
     * Accessor pair for the online flag; the setter replaces the value and the getter reports the
     * current one.
     */
    boolean isOnlineNode();
    void setOnlineNode(boolean newValue);
}
