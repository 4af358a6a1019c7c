package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.nodemanager.node.NodeDir;

import java.util.List;

/**
 * Receives node directories to be watched; the implementation only queues them and picks them up
 * on its next monitoring round.
 */
public interface BufferMonitor {

	/**
	 * Adds new node dir to buffer monitor.
	 * 
	 * @param nodeDir NodeDir to be added
	 */
    public abstract void addDir(NodeDir nodeDir);

    /**
     * Adds new node dirs to buffer monitor.
     * 
     * @param dir NodeDirs to be added
     */
    public abstract void addDirs(List<NodeDir> dir);

}
