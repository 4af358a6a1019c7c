package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionActionFactory;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Logger;

/**
 * Representation of a directory holding rejected files from a node. The storage
 * contains separate slot directories, keyed by their directory names.
 */
@ExcludeObfuscate
public class RejectedStorage {
	/**
	 * Identifier of the node owning this storage; reported in ORI output and passed to the
	 * recovery action factories.
	 */
	private long nodeID;
	/** Storage directory. */
	private File storageDir;
	/*
	 * Current time used for comparing the last modification timestamp of the
	 * storage directory. Whenever a new entry is added to the storage, its
	 * timestamp is automatically changed. This can be used for checking whether
	 * something has happened since the last refresh.
	 */
	private long lastTimestamp = 0;
	/** Timestamp of last rejection we are aware of. */
	private long lastRejection = 0;
	/** Number of records in the storage. */
	private long records;
	/** Number of bytes in the storage. */
	private long bytes;
	/** Map from slot directory names to RejectedStorageSlot objects. */
	private ConcurrentSkipListMap<String, RejectedStorageSlot> slots = new ConcurrentSkipListMap<String, RejectedStorageSlot>();
	/** Number of files in the storage. */
	private long fileCount;
	/** Offline lock file extension. */
	public static String LOCK_OFFLINE = "offline";
	/** Offline lock file extension if offline operation is aborted. */
	public static String LOCK_OFFLINE_ABORT = "offline.abort";
	/** Offline lock file extension if offline operation is commited. */
	public static String LOCK_OFFLINE_COMMIT = "offline.commit";
	/** Correction lock file extension. */
	public static String LOCK_CORRECTION = "correct";
	/** Filter. */
	private FileFilter fileFilter = new RejectedStorageFilter();
	/** Logger. */
	private Logger logger = Logger.getLogger(getClass().getName());
	/** Tolerated time-difference between Java process and storage directory. */
	private int maxTimeDiff;
	/**
	 * Both factories are used only by crashRecovery and must be set before it runs on a locked
	 * storage.
	 */
	private TakeOfflineActionFactory offlineActionFactory;
	private CorrectionActionFactory correctionActionFactory;

	/**
	 * Constructor.
	 */
	public RejectedStorage() {
	}

	/**
	 * Copy constructor.
	 * 
	 * @param storage the RejectedStorage object to copy
	 */
	public RejectedStorage(RejectedStorage storage) {
		// Shallow copy: the slot map is new, but the slot objects and the directory are shared
		// with the source. Logger, filter, time tolerance and factories keep their defaults.
		nodeID = storage.nodeID;
		storageDir = storage.storageDir;
		lastTimestamp = storage.lastTimestamp;
		lastRejection = storage.lastRejection;
		records = storage.records;
		bytes = storage.bytes;
		slots = new ConcurrentSkipListMap<String, RejectedStorageSlot>(storage.slots);
		fileCount = storage.fileCount;
	}

	public void setStorageDir(File dir) {
		storageDir = dir;
		logger.fine("Rejected storage directory: '" + storageDir.getAbsolutePath() + "'");
	}

	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}

	@ExcludeObfuscate
	public void setMaxTimeDiff(int maxTimeDiff) {
		this.maxTimeDiff = maxTimeDiff;
	}

	@ExcludeObfuscate
	public void setOfflineActionFactory(TakeOfflineActionFactory offlineActionFactory) {
		this.offlineActionFactory = offlineActionFactory;
	}

	@ExcludeObfuscate
	public void setCorrectionActionFactory(CorrectionActionFactory correctionActionFactory) {
		this.correctionActionFactory = correctionActionFactory;
	}

	/**
	 * Returns storage directory.
	 * 
	 * @return directory of the storage
	 */
	public File getDir() {
		return storageDir;
	}

	/**
	 * Returns the name of this storage directory (without the directory path).
	 * 
	 * @return directory name
	 */
	public String getName() {
		return storageDir.getName();
	}

	/**
	 * Returns number of records in this storage.
	 * 
	 * @return number of records
	 */
	public long getRecords() {
		return records;
	}

	/**
	 * Returns number size of this storage.
	 * 
	 * @return size in bytes
	 */
	public long getBytes() {
		return bytes;
	}

	/**
	 * Returns the number of files in this storage.
	 * @return number of files
	 */
	public long getFileCount() {
		return fileCount;
	}

	/**
	 * Returns the slots.
	 * 
	 * @return slots sorted by key
	 */
	public Collection<RejectedStorageSlot> getSlots() {
		return slots.values();
	}

	/**
	 * Resets last modification timestamp of this storage. If reset is called,
	 * the next refresh operation will check all directories within the storage.
	 */
	public void reset() {
		lastTimestamp = 0;
	}

	/**
	 * Slot names are compared as strings, so this relies on them being fixed-width timestamps that
	 * sort chronologically. The upper bound is exclusive.
	 */
	public Collection<RejectedStorageSlot> getOlderSlots(String time) {
		return slots.subMap("19690101000000", time).values();
	}

	/**
	 * Both bounds are inclusive; a null bound leaves that side open, and two nulls return every
	 * slot.
	 */
	public Collection<RejectedStorageSlot> getRangeSlots(String startSlot, String endSlot) {
		// check for null
		if (startSlot == null && endSlot == null) {
			return slots.values();
		}
		else if (startSlot == null && endSlot != null) {
			return slots.headMap(endSlot, true).values();
		}
		else if (startSlot != null && endSlot == null) {
			return slots.tailMap(startSlot, true).values();
		}
		else {
			return slots.subMap(startSlot, true, endSlot, true).values();
		}
	}

	/**
	 * Returns the last rejection time we are aware of.
	 * 
	 * @return last rejection timestamp
	 */
	public long getLastRejection() {
		return lastRejection;
	}

	/**
	 * Returns the rejected storage slot with the given name.
	 * 
	 * @param name the slot name
	 * @return rejected storage slot or null if not found
	 */
	public RejectedStorageSlot getSlot(String name) {
		return slots.get(name);
	}

	/**
	 * Transforms the directory information into ORI format.
	 * 
	 * @param showSlots flag indicating if information about entries is needed
	 * @return entry information
	 */
	public ORIStruct toORI(boolean showSlots) {
		return transformToORI(showSlots, false);
	}

	/**
	 * Transforms the directory information into ORI format.
	 * 
	 * @param showSlots flag indicating if information about entries is needed
	 * @param showAll flag is set all information is needed of the entries
	 * @return entry information
	 */
	private ORIStruct transformToORI(boolean showSlots, boolean showAll) {
		ORIStruct struct = new ORIStruct();
		struct.setString("NodeID", Long.toString(nodeID));
		struct.setString("LastRejection", Long.toString(lastRejection));
		struct.setString("Records", Long.toString(records));
		struct.setString("Bytes", Long.toString(bytes));
		struct.setString("StorageDir", storageDir.getAbsolutePath());
		struct.setString("FileCount", Long.toString(fileCount));
		if (showSlots || showAll) {
			for (RejectedStorageSlot slot : slots.values()) {
				ORIStruct rejectedslot = null;
				if (showAll) {
					rejectedslot = slot.toDetailedORI();
				}
				else {
					rejectedslot = slot.toORI(false);
				}
				// Empty slots stay in the map but are left out of the output.
				if (slot.getFileCount() > 0) {
					struct.addStruct("Slots", rejectedslot);
				}
			}
		}
		return struct;
	}

	/**
	 * Like transformToORI, but only slots from "from" (inclusive) to "to" (exclusive) are listed.
	 * The totals still cover the whole storage.
	 */
	private ORIStruct transformToDetailedORI(boolean showSlots, boolean showAll, String from, String to) {
		ORIStruct struct = new ORIStruct();
		struct.setString("NodeID", Long.toString(nodeID));
		struct.setString("LastRejection", Long.toString(lastRejection));
		struct.setString("Records", Long.toString(records));
		struct.setString("Bytes", Long.toString(bytes));
		struct.setString("StorageDir", storageDir.getAbsolutePath());
		struct.setString("FileCount", Long.toString(fileCount));
		// subMap throws if either key is null or if from sorts after to.
		SortedMap<String, RejectedStorageSlot> sub = slots.subMap(from, to);
		if (showSlots || showAll) {
			for (RejectedStorageSlot slot : sub.values()) {
				ORIStruct rejectedslot = null;
				if (showAll) {
					rejectedslot = slot.toDetailedORI();
				}
				else {
					rejectedslot = slot.toORI(false);
				}
				if (slot.getFileCount() > 0) {
					struct.addStruct("Slots", rejectedslot);
				}
			}
		}
		return struct;
	}

	/**
	 * Transforms the directory information into ORI format with detailed information about dirs.
	 * 
	 * @return entry information
	 */
	public ORIStruct toDetailedORI() {
		return transformToORI(true, true);
	}

	/**
	 * Transforms the directory information into ORI format with detailed and
	 * filtered information about dirs.
	 * 
	 * @param from start key
	 * @param to end key
	 * @return entry information
	 */
	public ORIStruct toDetailedORI(String from, String to) {
		return transformToDetailedORI(true, true, from, to);
	}

	/**
	 * Transform the directory (without entries!) information into ORI format.
	 * 
	 * @param from start key
	 * @param to end key
	 * @return entry information
	 */
	public ORIStruct toORI(String from, String to) {
		ORIStruct struct = new ORIStruct();
		struct.setString("NodeID", Long.toString(nodeID));
		struct.setString("LastRejection", Long.toString(lastRejection));
		struct.setString("Records", Long.toString(records));
		struct.setString("Bytes", Long.toString(bytes));
		struct.setString("StorageDir", storageDir.getAbsolutePath());
		struct.setString("FileCount", Long.toString(fileCount));
		// Same half-open range as the detailed variant; totals are not restricted to it.
		SortedMap<String, RejectedStorageSlot> sub = slots.subMap(from, to);
		for (RejectedStorageSlot slot : sub.values()) {
			if (slot.getFileCount() > 0) {
				struct.addStruct("Slots", slot.toORI(false));
			}
		}
		return struct;
	}

	/**
	 * Refreshes directory contents if necessary. Performance problem as the whole directory
	 * is scanned after it has been changed.
	 */
	public synchronized void refresh() {
		// A changed directory timestamp is the only trigger for a rescan, unless lastTimestamp was
		// reset to 0 or -1.
		long timestamp = storageDir.lastModified();
		if (lastTimestamp != timestamp) {
			// if the directory was modified within the tolerated time difference, do not use cache
			long timeDiff = System.currentTimeMillis() - timestamp;
			// A directory changed less than maxTimeDiff ms ago may still be changing, or its clock
			// may differ. Storing -1 never equals a real timestamp, so the next call scans again.
			if (timeDiff < maxTimeDiff) {
				lastTimestamp = -1;
			}
			else {
				lastTimestamp = timestamp;
			}
			// Totals are rebuilt from scratch, so they are only correct after the loop below
			// finishes.
			records = 0;
			bytes = 0;
			lastRejection = 0;
			fileCount = 0;
			logger.fine("Directory '" + storageDir.getAbsolutePath() + "' has changed since last refresh. Scanning contents.");
			// Only new slot directories are added here. Slots whose directories are gone are
			// dropped when their own refresh returns false. listFiles returns null if the
			// directory cannot be read, and the loop would then throw.
			File[] slotDirs = storageDir.listFiles(fileFilter);
			for (int i = 0; i < slotDirs.length; i++) {
				try {
					if (!slots.containsKey(slotDirs[i].getName())) {
						slots.put(slotDirs[i].getName(), new RejectedStorageSlot(slotDirs[i]));
					}
				}
				catch (StorageException ex) {
					// A slot directory that cannot be opened is skipped and retried on the next
					// scan.
					logger.info("Error in entry '" + slotDirs[i].getAbsolutePath() + "' because of an error in refresh: " + ex.toString());
				}
			}
			Iterator<Map.Entry<String, RejectedStorageSlot>> iter = slots.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, RejectedStorageSlot> entry = iter.next();
				RejectedStorageSlot rejSlot = entry.getValue();
				// remove from the list if entry cannot be refreshed
				if (!rejSlot.refresh()) {
					iter.remove();
				}
				else {
					records += rejSlot.getRecords();
					bytes += rejSlot.getBytes();
					fileCount += rejSlot.getFileCount();
					if (lastRejection < rejSlot.getLastRejection()) {
						lastRejection = rejSlot.getLastRejection();
					}
				}
			}
		}
	}

	/**
	 * Locks the storage by creating a <dir_name>.<lockType> file in the same directory of the
	 * storage.
	 * 
	 * @param lockType type of the lock (offline, correction etc)
	 * @throws StorageException if the lock type is invalid, the storage is already locked or the lock cannot be created
	 */
	public synchronized void lock(String lockType) throws StorageException {
		if (!isValidLockType(lockType)) {
			throw new StorageException(new ELMessage("Invalid lock type."));
		}
		if (isLocked()) {
			throw new StorageException(new ELMessage("Storage already locked."));
		}
		// The lock lives next to the storage directory, not inside it, so it does not change the
		// storage's own timestamp. Example: storage "x" with type "offline" gives "x.offline".
		File lockFile = new File(storageDir.getParentFile(), storageDir.getName() + "." + lockType);
		try {
			// The return value is ignored, so losing a race with an existing file still counts as
			// success.
			lockFile.createNewFile();
		}
		catch (IOException e) {
			throw new StorageException(new ELMessage("Lock creation failed: " + e.toString()));
		}
	}

	/**
	 * Change lock state by renaming the lock file. This can be used when <i>offline -> offline.commit</i>
	 * or <i>offline -> offline.abort</i> etc.
	 * 
	 * @param lockType type of the lock (offline, correction etc)
	 * @throws StorageException if the lock type is invalid, the storage is not locked or renaming fails
	 */
	public synchronized void setLock(String lockType) throws StorageException {
		if (!isValidLockType(lockType)) {
			throw new StorageException(new ELMessage("Invalid lock type."));
		}
		if (!isLocked()) {
			throw new StorageException(new ELMessage("Storage is not locked."));
		}

		File lockFile = getLock();
		if (lockFile != null) {
			try {
				// A rename only changes the suffix. For example, "x.offline" becomes
				// "x.offline.commit", keeping the lock held.
				if (!lockFile.renameTo(new File(storageDir.getParentFile(), storageDir.getName() + "." + lockType))) {
					throw new StorageException(new ELMessage("Lock setting failed"));
				}
			}
			catch (NullPointerException e) {
				throw new StorageException(new ELMessage("Lock setting failed: " + e.toString()));
			}
		}
		else {
			throw new StorageException(new ELMessage("Lock setting failed"));
		}
	}

	/**
	 * Releases the lock by removing the lock file from the storage directory.
	 * 
	 * @throws StorageException if the storage is not locked or the lock file cannot be deleted
	 */
	public synchronized void releaseLock() throws StorageException {
		if (!isLocked()) {
			throw new StorageException(new ELMessage("Storage is not locked."));
		}

		File lockFile = getLock();
		if (lockFile != null) {
			try {
				if (!lockFile.delete()) {
					throw new StorageException(new ELMessage("Lock deleting failed"));
				}
			}
			catch (SecurityException e) {
				throw new StorageException(new ELMessage("Lock deleting failed: " + e.toString()));
			}
		}

		// no exception ==> refresh
		refresh();
	}

	/**
	 * Detects whether the storage is locked.
	 * 
	 * @return true if the storage is locked, otherwise false
	 */
	public boolean isLocked() {
		File lockDir = storageDir.getParentFile();
		File[] files = lockDir.listFiles();
		String storageName = storageDir.getName();
		for (int i = 0; i < files.length; i++) {
			// A sibling file named <storage name>.<lock type> counts as a lock.
			if (isLockFile(files[i], storageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries to recover the storage's lock status. Offline locks are recovered by
	 * the offline action and released, correction locks are recovered by the
	 * correction action. Afterwards all slots and the storage are refreshed.
	 * 
	 * @param streamid stream ID used for creating the recovery actions
	 * @throws InitException if releasing the lock fails
	 */
	public void crashRecovery(long streamid) throws InitException {
		logger.fine("Running crash recovery for node: " + nodeID);
		// check lock
		if (isLocked()) {
			// Taken from the text after the first dot, so a storage name that contains a dot gives
			// the wrong type.
			String lockType = getLockType();
			
			// offline
			if (lockType.equals(LOCK_OFFLINE) || lockType.equals(LOCK_OFFLINE_ABORT) || lockType.equals(LOCK_OFFLINE_COMMIT)) {
				// Offline locks are released after recovery. Correction locks are left for the
				// correction action to handle.
				TakeOfflineAction action = offlineActionFactory.createAction(streamid, nodeID, getName());
				action.crashRecovery(lockType);
				// release lock
				try {
					releaseLock();
				}
				catch (StorageException e) {
					throw new InitException(new ELMessage(e.toString()));
				}
			}
			// correction
			else if (lockType.equals(LOCK_CORRECTION)) {
				CorrectionAction action = correctionActionFactory.createAction(streamid, nodeID, getName(), 0);
				action.crashRecovery();
			}
			
			// force all slots to refresh
			for (RejectedStorageSlot slot : slots.values()) {
				logger.fine("Setting forced refresh for slot: " + slot.getKey());
				slot.forceRefresh();
			}
			
			// refresh storage
			lastTimestamp = 0;
			refresh();
		}
	}

	/**
	 * Checks whether lockType is valid.
	 * 
	 * @param lockType type of the lock
	 * @return true if lockType valid, otherwise false
	 */
	private boolean isValidLockType(String lockType) {
		if (lockType.equals(LOCK_OFFLINE)) {
			return true;
		}
		else if (lockType.equals(LOCK_OFFLINE_ABORT)) {
			return true;
		}
		else if (lockType.equals(LOCK_OFFLINE_COMMIT)) {
			return true;
		}
		else if (lockType.equals(LOCK_CORRECTION)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the current lock.
	 * 
	 * @return lock file
	 */
	private File getLock() {
		File lockDir = storageDir.getParentFile();
		File[] files = lockDir.listFiles();
		String storageName = storageDir.getName();
		for (int i = 0; i < files.length; i++) {
			if (isLockFile(files[i], storageName)) {
				return files[i];
			}
		}
		return null;
	}

	/**
	 * Checks whether the file is a lock file of the storage with the given name.
	 */
	private boolean isLockFile(File file, String storageName) {
		String name = file.getName();
		return file.isFile() && name.startsWith(storageName + ".") && isValidLockType(name.substring(storageName.length() + 1));
	}

	/**
	 * Returns lock type.
	 * 
	 * @return lock type
	 */
	private String getLockType() {
		File lock = getLock();
		if (lock != null) {
			// Splitting at the first dot keeps multi-part types whole. For example,
			// "x.offline.abort" gives "offline.abort". A lock name with no dot would make index 1
			// out of range.
			String[] lockName = lock.getName().split("\\.", 2);
			return lockName[1];
		}
		return null;
	}
}
