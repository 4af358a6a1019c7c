/*
 * Contract for an object that runs and supervises one node process. A group of setters supplies
 * the node, ids, name, library paths, parameters, messages and directories. The remaining methods
 * start, monitor, stop, kill, abort, restart and recover the process, and report its pid,
 * heartbeat, failure count, info file and control files. The interface itself fixes no call order,
 * so whether configuration must precede startNode rests with implementations and their callers.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.node.NodeException;

import java.io.File;
import java.util.List;

public interface ProcessExecutor {
    void setNode(Node node);
    void setNodeID(long nodeID);
    void setStreamID(long streamID);
    void setName(String name);
    void setNodeBase(String nodeBase);
    void setNodeIndex(int index);
    void setNodeCount(int count);
    void setHeartbeatTolerance(long heartbeatTolerance);
    void setLibPathEntries(List<String> entries);
    void setPerlPathEntries(List<String> entries);
    void setParams(NodeParameters params);
    void setDebugNext(boolean debugNext);
    void setMessages(List<String> messages);
    void setProcessNodeDirs(ProcessNodeDirs dirs);
    int getNodeIndex();
    void replicate(ProcessExecutor original);
    void crashRecovery();
    void setFiles(String eventStream);
    void setParameters() throws NodeException;
    void kill();
    int abort(int step);
    void terminate();
    void stop(Node.StopMethod terminate) throws NodeException;
    int getNumberOfFailures();
    int monitor();
    boolean stopOK();
    void restart(String reason) throws NodeException;
    void startNode(boolean recovering, List<DBStruct> checkPoint, String node) throws NodeException;
    long getRealHeartbeat();
    int getPid();
    File getInfoFile();
    ControlFiles getControlFiles();
    void continueExecution() throws NodeException;
}
