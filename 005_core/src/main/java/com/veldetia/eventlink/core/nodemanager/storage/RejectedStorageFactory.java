package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.File;

/**
 * The factory class is used to create an ordinary rejected storage object.
 */
@ExcludeObfuscate
public abstract class RejectedStorageFactory {
	/**
	 * Create a rejected storage object.
	 * @return rejected storage object
	 */
	public RejectedStorage getStorage(File dir, long nodeID) {
		// The storage is created by a subclass, then given its directory and node id; other
		// setters are left to createStorage.
		RejectedStorage storage = createStorage();
		storage.setStorageDir(dir);
		storage.setNodeID(nodeID);
		return storage;
	}
	
	/**
	 * Create a rejected storage node object.
	 * @return rejected storage node object
	 */
	public RejectedStorageNode getStorageNode(File dir, long streamID, long nodeID) {
		RejectedStorageNode node = createStorageNode();
		node.setNodeDir(dir);
		node.setStreamID(streamID);
		node.setNodeID(nodeID);
		return node;
	}

	@ExcludeObfuscate
	protected abstract RejectedStorage createStorage();

	@ExcludeObfuscate
	protected abstract RejectedStorageNode createStorageNode();
}
