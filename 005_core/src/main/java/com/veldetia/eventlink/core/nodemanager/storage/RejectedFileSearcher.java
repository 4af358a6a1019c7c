package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Utility for searching rejected files.
 * 
 */
@ExcludeObfuscate 
public class RejectedFileSearcher {
  
  private RejectedStorageRoot rejectedStorageRoot;
  private Logger logger = Logger.getLogger(this.getClass().getName());
  
  @ExcludeObfuscate
  public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
    this.rejectedStorageRoot = rejectedStorageRoot;
  }
  
  /**
   * Searches and locks files in rejected storage with time slot older then untilSlot.
   * 
   * @param untilSlot til time slot, results smaller then until slot
   * @return the matching files plus their related stream id and node id in a Map object.
   * The key is composed like: [streamID]_[nodeID]_[storage]
   */
  public Map<String, List<OfflineFile>> searchOlderThan(String untilSlot) {
    // Refreshes the storage tree before walking it, so the result reflects the tree as it was at
    // this call.
    rejectedStorageRoot.refresh();
    Map<String, List<OfflineFile>> lists = new HashMap<String, List<OfflineFile>>();

    for (RejectedStorageNode node : rejectedStorageRoot.getNodes()) {

      long nodeID = node.getNodeID();
      long streamID = node.getStreamID();

      for (RejectedStorage origStorage : node.getStorages()) {

        // The search works on a new RejectedStorage built from the node's entry, not on the entry
        // itself.
        RejectedStorage storage = new RejectedStorage(origStorage);
        String storageName = storage.getName();
        for (RejectedStorageSlot slot : storage.getOlderSlots(untilSlot)) {
          String timeSlot = slot.getKey();
          // All slots of one storage share this key, so their files are merged into a single list.
          String key = buildKey(streamID + "", nodeID + "", storageName);
          buildList(lists, key, slot.getFiles(), streamID + "", nodeID + "", storageName, timeSlot);
        }
      }
    }
    return lists;
  }
  
  /**
   * Searches and locks files in all rejected storage, the slot time is between startSlot and endSlot.
   * @param isIncludeLockStorage include locked rejected storage in process list if this is true.
   * @param startSlot from time slot(Included in search), results greater and equal than the start slot. if it is null or emtpy, then it will search slot older than the end slot.
   * @param endSlot untl time slot(Included in search), results smaller than the untl slot, if it is null or emtpy, then it will search slot older than all slots.
   * @return the matching files plus their related stream id and node id in a Map object.
   * The key is composed like: [streamID]_[nodeID]_[storage]
   */
  public Map<String, List<OfflineFile>> searchAllStorage(String startSlot, String endSlot, boolean isIncludeLockStorage) {
    rejectedStorageRoot.refresh();
    logger.finer("isIncludeLockStorage(" + isIncludeLockStorage + "), startSlot(" + startSlot + "), endSlot(" + endSlot + ")");
    Map<String, List<OfflineFile>> lists = new HashMap<String, List<OfflineFile>>();

    for (RejectedStorageNode node : rejectedStorageRoot.getNodes()) {

      long nodeID = node.getNodeID();
      long streamID = node.getStreamID();
      for (RejectedStorage origStorage : node.getStorages()) {
        
        RejectedStorage storage = new RejectedStorage(origStorage);
        String storageName = storage.getName();
        // Unlike searchOlderThan, this search honours the storage lock flag.
        if (!isIncludeLockStorage && storage.isLocked()) {
          logger.fine("storage(" + storageName + ") is locked, will not include into process list!");
          continue;
        }
        
        for (RejectedStorageSlot slot : storage.getRangeSlots(startSlot, endSlot)) {
          String timeSlot = slot.getKey();
          String key = buildKey(streamID + "", nodeID + "", storageName);
          logger.finer("key(" + key + ") added into process list.");
          buildList(lists, key, slot.getFiles(), streamID + "", nodeID + "", storageName, timeSlot);
        }
      }
    }
    return lists;
  }
  
  /**
   * Searches and locks files in one rejected storage with start slot and end slot.
   * @param streamID the parameter come from input.
   * @param nodeID the parameter come from input.
   * @param storage the parameter come from input.
   * @param isIncludeLockStorage include locked rejected storage in process list if this is true.
   * @param startSlot from time slot(Included in search), results greater and equal than the start slot. if it is null or emtpy, then it will search slot older than the end slot.
   * @param endSlot untl time slot(Included in search), results smaller than the untl slot, if it is null or emtpy, then it will search slot older than all slots.
   * @return the matching files in a list. If can not find match rejected storage, then return empty list.
   */
  public List<OfflineFile> searchStorageByRange(String streamID, String nodeID, String storage, String startSlot, String endSlot, boolean isIncludeLockStorage) {
    logger.finer("streamID(" + streamID + "), nodeID(" + nodeID + "), storage(" + storage + "), isIncludeLockStorage(" + isIncludeLockStorage + "), startSlot(" + startSlot + "), endSlot(" + endSlot + ")");
    rejectedStorageRoot.refresh();
    
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    // Looks up the storage by node id and name only. streamID is not used in the lookup; it is
    // just copied into each OfflineFile.
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {
      // The files are locked one by one as they are added. A file that fails to lock is dropped
      // without a log entry.
      if (isIncludeLockStorage || !rejStorage.isLocked()) {
        for (RejectedStorageSlot slot: rejStorage.getRangeSlots(startSlot, endSlot)) {
          for (RejectedStorageFile f : slot.getFiles()) {
            
            File locked = f.lock();
            if (locked != null) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, slot.getKey(), locked);
              offlineFiles.add(offFile);
              logger.finer("slot(" + slot.getKey() + ") offFile file added into list(" + offFile.getFile().getName() + ")");
            }
          }
        }
      }
      else {
        logger.fine("streamID(" + streamID + "), nodeID(" + nodeID + "), storage(" + storage + ") is locked, will not include into process list!");
      }
    }
    else {
      logger.fine("Rejected storage of streamID(" + streamID + "), nodeID(" + nodeID + "), and storage(" + storage + ") not found, skip it!");
    }

    return offlineFiles;
  }
  
  /**
   * Searches and locks files in all rejected storage, the filter match any one property of rejected storage[storage name, node name, stream name], then include in process list, and get the slot time is between startSlot and endSlot.
   * @param filter used to filter from storage[storage name, node name, stream name].
   * @param isIncludeLockStorage include locked rejected storage in process list if this is true.
   * @param startSlot from time slot(Included in search), results greater and equal than the start slot. if it is null or emtpy, then it will search slot older than the end slot.
   * @param endSlot untl time slot(Included in search), results smaller than the untl slot, if it is null or emtpy, then it will search slot older than all slots.
   * @param nodeNames A Properties collection that stored all node names by node id keys.
   * @param streamNames A Properties collection that stored all stream names by stream id keys.
   * @return the matching files plus their related stream id and node id in a Map object.
   * The key is composed like: [streamID]_[nodeID]_[storage]
   */
  public Map<String, List<OfflineFile>> searchStorageByfilter(String filter, String startSlot, String endSlot, boolean isIncludeLockStorage, Properties nodeNames, Properties streamNames) {
    logger.finer("filter(" + filter + "), isIncludeLockStorage(" + isIncludeLockStorage + "), startSlot(" + startSlot + "), endSlot(" + endSlot + ")");
    rejectedStorageRoot.refresh();
    Map<String, List<OfflineFile>> lists = new HashMap<String, List<OfflineFile>>();

    for (RejectedStorageNode node : rejectedStorageRoot.getNodes()) {

      long nodeID = node.getNodeID();
      long streamID = node.getStreamID();

      for (RejectedStorage origStorage : node.getStorages()) {

        RejectedStorage storage = new RejectedStorage(origStorage);
        String storageName = storage.getName();
        // Ids with no entry in the Properties give null names, and those names are simply not
        // compared.
        String nodeName = nodeNames.getProperty(Long.toString(nodeID));
        String streamName = streamNames.getProperty(Long.toString(streamID));
        logger.finer("nodeID(" + nodeID + "), streamID(" + streamID + "), storageName(" + storageName + "), nodeName(" + nodeName + "), streamName(" + streamName + ")");
        
        // The match is a case-insensitive substring test against the storage, node or stream name,
        // and any single hit is enough. An empty filter matches every storage that has a non-null
        // name. A null filter throws NullPointerException as soon as one name is non-null.
        if ((storageName != null && storageName.toLowerCase().contains(filter.toLowerCase())) || 
          (nodeName != null && nodeName.toLowerCase().contains(filter.toLowerCase())) ||
          (streamName != null && streamName.toLowerCase().contains(filter.toLowerCase()))) {
         
          // A locked storage is skipped unless isIncludeLockStorage is set. The skip is logged at
          // fine level.
          if (isIncludeLockStorage || !storage.isLocked()) {
            for (RejectedStorageSlot slot : storage.getRangeSlots(startSlot, endSlot)) {
              String timeSlot = slot.getKey();
              String key = buildKey(streamID + "", nodeID + "", storageName);
              logger.finest("timeSlot(" + timeSlot + "), key(" + key + ") added into process list.");
              buildList(lists, key, slot.getFiles(), streamID + "", nodeID + "", storageName, timeSlot);
            }
          }
          else {
            logger.fine("nodeID(" + nodeID + "), streamID(" + streamID + "), stream(" + streamName + "), node(" + nodeName +  "), storage(" + storageName + ") is locked, will not include in processing!");
          }
        }
        else {
          logger.fine("nodeID(" + nodeID + "), streamID(" + streamID + "), stream(" + streamName + "), node(" + nodeName +  "), storage(" + storageName + ") is filtered by filter(" + filter + "), will not include into process list!");
        }
      }
    }
    return lists;
  }
  
  /** 
   * Searches and locks a file in specified time slot
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @param slot the time slot.
   * @param inputIds the rejected file id.
   * @return the matching files in a list. If the file is not found returns empty list.
   */
  public List<OfflineFile> searchFiles(String streamID, String nodeID, String storage, String slot, List<String> inputIds) {
    logger.finest("Starting to search files from stream (" + streamID + "), node (" + nodeID + "), storage (" + storage + "), slot (" + slot + ")");
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    rejectedStorageRoot.refresh();
    
    // A missing storage or slot, or an id with no file, gives an empty or shorter list and no
    // error.
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {
      RejectedStorageSlot rejSlot = rejStorage.getSlot(slot);
      if (rejSlot != null) {
        // The ids are looked up in input order. A duplicate id is tried again, and it can appear
        // twice only if lock() succeeds twice.
        for (String id : inputIds) {
          logger.finest("Searching file with id '" + id + "'");
          RejectedStorageFile rejFile = rejSlot.getFile(id);
          if (rejFile != null) {
            logger.finest("Rejected file found");
            File locked = rejFile.lock();
            if (locked!= null) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, rejSlot.getKey(), locked);
              offlineFiles.add(offFile);
            }
          }
        }
      }
    }
    return offlineFiles;
  }  
  
  /** 
   * Searches and locks a file in specified time slot.
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @param slots the time slots.
   * @param inputIds the rejected file id.
   * @return the matching files in a list. If the file is not found returns empty list.
   */
  public List<OfflineFile> searchFiles(String streamID, String nodeID, String storage, List<String> slots, List<String> inputIds) {
      logger.finest("Starting to search files from stream (" + streamID + "), node (" + nodeID + "), storage (" + storage + "), slots (" + slots + ")");
      List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
      // Holds the ids already returned, so that each id is locked and returned at most once across
      // all the given slots. Slots are tried in list order, and the first one that yields a lock
      // wins.
      List<String> offlineFilesIds = new ArrayList<String>();
      rejectedStorageRoot.refresh();

      // Integer.parseInt throws NumberFormatException if nodeID is not a decimal integer. This
      // holds for every single-storage search here.
      RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
      if (rejStorage != null) {
        for (String slotName : slots) {
          RejectedStorageSlot rejSlot = rejStorage.getSlot(slotName);
          if (rejSlot != null) {
            for (String id : inputIds) {
              logger.finest("Searching file with id '" + id + "'");
              RejectedStorageFile rejFile = rejSlot.getFile(id);
              // The id is recorded only after a successful lock. If the lock fails, a later slot
              // with the same id can still supply the file.
              if (!offlineFilesIds.contains(id) && (rejFile != null)) {
                logger.finest("Rejected file found");
                File locked = rejFile.lock();
                if (locked != null) {
                  offlineFilesIds.add(id);
                  offlineFiles.add(new OfflineFile(streamID, nodeID, storage, rejSlot.getKey(), locked));
                }
              }
            }
          }
        }
      }
     return offlineFiles;
   }   
  
  /** 
   * Searches and locks files in hours
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @param day YYYYMMDD
   * @param hours list of hours (starting from zero, for instance 0,1,2)
   * @return the matching processing files for requested IDs
   */
  public List<OfflineFile> searchHours(String streamID, String nodeID, String storage, String day, List<String> hours) {
    rejectedStorageRoot.refresh();
  
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {   
      
      for (String hour : hours) {
        // The slot key is day + hour + "0000". Single-digit hours are padded, so for day D both
        // the hour "7" and "07" give D + "070000".
        String key = day+(hour.length() == 1 ? "0" + hour : hour)+"0000";
        RejectedStorageSlot slot = rejStorage.getSlot(key);
        if (slot != null) {
          for (RejectedStorageFile rejFile : slot.getFiles()) {
            
            File locked = rejFile.lock();
            if (locked != null) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, slot.getKey(), locked);
              offlineFiles.add(offFile);
            }
          }
        }
      }
    }
    return offlineFiles;

  } 
  
  /** 
   * Searches and locks files in time slots
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @param slots the time slots.

   * @return the matching processing files for requested IDs
   */
  public List<OfflineFile> searchSlots(String streamID, String nodeID, String storage, List<String> slots) {
    rejectedStorageRoot.refresh();
  
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {   
      
      for (String slotName : slots) {
        RejectedStorageSlot slot = rejStorage.getSlot(slotName);
        if (slot != null) {
          for (RejectedStorageFile rejFile : slot.getFiles()) {
  
            File locked = rejFile.lock();
            if (locked != null) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, slot.getKey(), locked);
              offlineFiles.add(offFile);
            }
          }
        }
      }
    }
    return offlineFiles;

  }
  
  /** 
   * Searches files from storage
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @return List of files
   */
  public List<OfflineFile> searchStorage(String streamID, String nodeID, String storage) {
    // Passing -1 for both bounds means no time limit.
    return searchStorage(streamID, nodeID, storage,  -1, -1);
  }   
    
    /** 
   * Searches files from storage
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @param startSlot start time slot, not applied unless positive.
   * @param endSlot end time slot, not applied unless positive.
   * @return List of files
   */
  public List<OfflineFile> searchStorage(String streamID, String nodeID, String storage, long startSlot, long endSlot) {
    rejectedStorageRoot.refresh();
    
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {    
      // Every slot of the storage is visited. Null entries are skipped instead of failing the
      // search.
      for (RejectedStorageSlot slot : rejStorage.getSlots()) {
      	if (slot != null){
      	  // Slot keys must be numeric here, otherwise Long.parseLong throws NumberFormatException
      	  // and the whole search fails.
      	  long slotTime = Long.parseLong(slot.getKey());
          // Both bounds are inclusive. A bound of zero or less turns that side off, so the -1, -1
          // overload returns files from every slot.
          if (((startSlot > 0) && (startSlot > slotTime))||((endSlot > 0) && (endSlot < slotTime))) {
            continue;
          }
          
          for (RejectedStorageFile rejFile : slot.getFiles()) {
            File locked = rejFile.lock();
            if (locked != null) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, slot.getKey(), locked);
              offlineFiles.add(offFile);
            }
          }
        }
      }
    }
    return offlineFiles;
  }    
  
  /** 
   * Returns locked files from storage
   * 
   * @param streamID the stream id. The same value as streamID is added to OfflineFile objects in the result set.  
   * @param nodeID the node id. The same value as nodeID is added to OfflineFile objects in the result set.  
   * @param storage the rejected storage
   * @return List of files
   */
  public List<OfflineFile> searchLocked(String streamID, String nodeID, String storage) {
    rejectedStorageRoot.refresh();
    
    List<OfflineFile> offlineFiles = new ArrayList<OfflineFile>();
    RejectedStorage rejStorage = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage);
    if (rejStorage != null) {    
      // Walks all slots with no time bounds and tries to lock every file in them.
      for (RejectedStorageSlot slot : rejStorage.getSlots()) {
      	if (slot != null){
          for (RejectedStorageFile rejFile : slot.getFiles()) {
            // The result of lock() is ignored. A file is returned whenever isLocked() is true
            // after the attempt, and its File comes from getFile() rather than from the lock call.
            rejFile.lock();
            if (rejFile.isLocked()) {
              OfflineFile offFile = new OfflineFile(streamID, nodeID, storage, slot.getKey(), rejFile.getFile());
              offlineFiles.add(offFile);
            }
          }
        }
      }
    }
    return offlineFiles;
  }

  /**
   * Builds the map key as streamID_nodeID_storage. For example "3", "12" and "err" give
   * "3_12_err".
   */
  private String buildKey(String streamID, String nodeID, String storage) {
    StringBuffer key = new StringBuffer();
    key.append(streamID).append("_");
    key.append(nodeID).append("_");
    key.append(storage);
    return key.toString();
  }
  
  /**
   * Adds the files of one slot under the given key, locking each one first. The list for a key is
   * created on first use and then reused, so every slot of the same stream, node and storage ends
   * up in one list, while each OfflineFile keeps its own time slot. The key always gets an entry,
   * even when no file in the slot could be locked, so callers can get empty lists in the map.
   */
  private void buildList(Map<String, List<OfflineFile>> lists, String key, 
          Collection<RejectedStorageFile> files, String streamID, String nodeID,
          String storageName, String timeSlot) {
    List<OfflineFile> fileList = lists.get(key);
    if (fileList == null) {
      fileList = new ArrayList<OfflineFile>();
      lists.put(key, fileList);
    }
    
    for (RejectedStorageFile file : files) {
      // Only files whose lock() returns a File are added. Files that cannot be locked are silently
      // left out of the result.
      File locked = file.lock();
      if (locked != null) {
        OfflineFile offFile = new OfflineFile(streamID, nodeID, storageName, timeSlot, locked);
        fileList.add(offFile);
        logger.finest("offFile file added into list: " + offFile.getFile().getName());
      }
    }
  }
}
