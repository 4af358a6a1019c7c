package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

/**
 * Public interface for node monitoring.
 * 
 */
public interface NodeMonitor {

	/**
	 * Adds a new node to be monitored.
	 * 
	 * @param node Node to be monitored
	 */
    public abstract void addNode(ProcessNode node);

    /**
     * Adds a new node to be monitored.
     * 
     * @param node Node to be monitored
     * @param majorNode True if node should be treated as major
     */
    public abstract void addNode(ProcessNode node, boolean majorNode);

    /**
     * Adds the recently added node for crash recovery.
     * 
     * @param node Node object that is being recovered
     */
    public abstract void addCrashRecoveryNode(ProcessNode node);

    /**
     * Gets a node object with given node ID
     * 
     * @param node Node ID of the node to be returned
     * @return Node object matching with the node ID or null if no match
     */
    public abstract ProcessNode getNode(long node);

    /**
     * Checks all nodes for responses and removes all dead nodes.
     * 
     */
    public abstract void checkNodes();

}
