package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Representation of a directory holding rejected storages from one node.
 */
@ExcludeObfuscate
public class RejectedStorageNode {
	/** Node directory. */
	private File nodeDir;
	/** Storages. */
	private Map<String, RejectedStorage> storages = new HashMap<String, RejectedStorage>();
	private long nodeID;
	private long streamID;
	/** Rejected record count. */
	private long records;
	/** Size in bytes. */
	private long bytes;
	/** Time of the latest rejection. */
	private long lastRejection = 0;
	/** Number of files in the node. */
	private long fileCount;
	/** File filter. */
	private FileFilter fileFilter = new RejectedStorageFilter();
	private RejectedStorageFactory rejectedStorageFactory;

	/**
	 * Constructor.
	 */
	public RejectedStorageNode() {		
	}

	/*
	 * Initializes the factory.
	 */
	@ExcludeObfuscate
	public void setRejectedStorageFactory(RejectedStorageFactory rejectedStorageFactory) {
		this.rejectedStorageFactory = rejectedStorageFactory;
	}
	
	/**
	 * Sets the node directory.
	 * 
	 * @param dir node directory
	 */
	public void setNodeDir(File dir) {
		nodeDir = dir;
	}

	/**
	 * Sets stream ID.
	 * 
	 * @param streamID stream ID
	 */
	public void setStreamID(long streamID) {
		this.streamID = streamID;
	}

	/**
	 * Sets node ID.
	 * 
	 * @param nodeID node ID
	 */
	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}
	
	/**
	 * Returns storage directory.
	 * 
	 * @return directory of the storage
	 */
	public File getDir() {
		return nodeDir;
	}

	/**
	 * Returns the storages.
	 * 
	 * @return collection of storages
	 */
	public Collection<RejectedStorage> getStorages() {
		return storages.values();		
	}

	/**
	 * Returns storage with the given key.
	 * 
	 * @param name storage name
	 * @return storage with given key or null if not found
	 */
	public RejectedStorage getStorage(String name) {
		return storages.get(name);
	}

	/**
	 * Returns stream ID.
	 * 
	 * @return stream ID
	 */
	public long getStreamID() {
		return streamID;
	}

	/**
	 * Returns node ID.
	 * 
	 * @return node ID
	 */
	public long getNodeID() {
		return nodeID;
	}

	/**
	 * Transforms the directory information into ORI format.
	 * 
	 * @param showStorages flag indicating if information about storages is needed
	 * @return directory information
	 */
	public ORIStruct toORI(boolean showStorages) {
		return transformToORI(showStorages, false);
	}

	/**
	 * Transforms the directory information into ORI format with details about entries.
	 * 
	 * @return directory information
	 */
	public ORIStruct toDetailedORI() {
		return transformToORI(true, true);
	}
	
	/**
	 * Transforms the directory information into ORI format.
	 * 
	 * @param showStorages flag indicating if information about storage is wanted
	 * @param showAll flag indicating all information is wanted about storages
	 * @return directory different information
	 */
	private synchronized ORIStruct transformToORI(boolean showStorages, boolean showAll) {
		ORIStruct struct = new ORIStruct();
		struct.setString("NodeDir", nodeDir.getAbsolutePath());
		struct.setString("NodeID", Long.toString(nodeID));
		struct.setString("StreamID", Long.toString(streamID));
		struct.setString("LastRejection", Long.toString(lastRejection));
		struct.setString("Records", Long.toString(records));
		struct.setString("Bytes", Long.toString(bytes));
		struct.setString("FileCount", Long.toString(fileCount));
		if (showStorages || showAll) {
			for (RejectedStorage storage : storages.values()) {
				ORIStruct storageStruct = null;
				if (showAll) {
					storageStruct = storage.toDetailedORI();
				}
				else {
					storageStruct = storage.toORI(false);
				}
				struct.addStruct("Storages", storageStruct);
			}
		}
		return struct;
	}
	
	/**
	 * Refresh the rejected storages.
	 */
	public synchronized void refresh() {
		// check existing storages
		File[] storageDirs = nodeDir.listFiles(fileFilter);
		for (int i = 0; i < storageDirs.length; i++) {
			RejectedStorage storage = storages.get(storageDirs[i].getName());
			if (storage == null) {
				// The factory must be set before the first refresh; missing storages are created
				// with this node's id.
				storages.put(storageDirs[i].getName(), rejectedStorageFactory.getStorage(storageDirs[i], nodeID));
			}
		}
		// refresh all storages
		lastRejection = 0;
		records = 0;
		bytes = 0;
		fileCount = 0;
		Iterator<RejectedStorage> iter = storages.values().iterator();
		while (iter.hasNext()) {
			RejectedStorage dir = iter.next();
			// check if storage physically exists and if not, remove it from the collection
			if (!dir.getDir().exists()) {
				iter.remove();
			}
			else {
				dir.refresh();
				records += dir.getRecords();
				bytes += dir.getBytes();
				fileCount += dir.getFileCount();
				if (lastRejection < dir.getLastRejection()) {
					lastRejection = dir.getLastRejection();
				}
			}
		}
	}

	/**
	 * Repeat crash recovery for all storages. Fixes any possible
	 * errors caused by application crash while file operations were ongoing.
	 * 
	 * @throws InitException if recovery of a storage fails
	 */
	public void crashRecovery()  throws InitException {
		// Storages are only known after refresh, so a crashRecovery called first does nothing
		// until the final refresh. The first StorageException stops recovery of the remaining
		// storages.
		for (RejectedStorage storage : storages.values()) {
			// stream ID is needed to create the recovery actions
			storage.crashRecovery(streamID);
		}
		refresh();
	}
}
