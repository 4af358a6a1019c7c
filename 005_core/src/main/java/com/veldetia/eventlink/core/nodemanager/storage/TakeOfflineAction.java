package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsage;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsageException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

/** Takes offline files in a concurrent fashion */
@ExcludeObfuscate
public class TakeOfflineAction implements Runnable {

   /** The logger */
   private Logger logger = Logger.getLogger(getClass().getName());

   /** The rejected storage root tree */
   private RejectedStorageRoot rejectedStorageRoot;

   /** The ID of the stream */
   private long streamID;

   /** The ID of the node */
   private long nodeID;

   /** The factory helper for actionFactory */
   private TakeOfflineActionFactory actionFactory;
   
   /** The name of the storage to offline */
   private String storage;
   
   /** The list of slots to offline */
   private List<String> timeSlots;
   
   /** The list of files to offline */
   private List<String> files;
   
   /** the list of offline files in taking offline */
   private List<OfflineFile> fileList;

   /** Flag on whether the job is meant to abort */
   private boolean abort;

   /** Status of the job */
   private String status;

   /** Last time status changed (UTC) */
   private String lastStatusChangeTimeStamp;

   /** Reason for going to a new status */
   private String message;
   
   /** Multiple node storageto perform offline batch processing */
   private String nodestorage;
      
   /** Filter string */
   private String filter;
   
   /** Start time slot string */
   private String startSlot;
   
   /** End time slot string */
   private String endSlot;
   
   /** The object to do the offlining */
   private Offline offline = null;
   
   /** The factory used to create offline entities */
   private OfflineFactory offlineFactory;

   /**
    * Suffix used to mark files whose offlining has not yet been committed.
    */
   public static String UNCOMMITTED_JAR_SUFFIX = ".uncommitted";
   
   public static String STATUS_NOT_STARTED = "NOT_STARTED"; // not started
   public static String STATUS_STARTED = "STARTED"; // started
   public static String STATUS_ANALYSING = "ANALYSING"; // analysing data
   public static String STATUS_ARCHIVING = "ARCHIVING"; // archiving data
   public static String STATUS_COMMIT = "COMMITING"; // committing files
   public static String STATUS_FAILED = "FAILED"; //failed
   public static String STATUS_ABORT = "ABORTING"; //abort
   public static String STATUS_READY = "READY"; // ready
   public static String STATUS_ABORTED = "ABORTED"; // aborted

   /** Creates a new TakeOfflineAction */
   public TakeOfflineAction() {
      // Status must be non null before abort or getStatus compares or reports it.
      setStatus(TakeOfflineAction.STATUS_NOT_STARTED, "");
   }
   
   /** Sets the offline factory.
    *  @param offlineFactory   the offline factory */
   @ExcludeObfuscate   
	public void setOfflineFactory(OfflineFactory offlineFactory){
   	this.offlineFactory = offlineFactory;
   }
      
   /** Sets the RejectedStorageRoot component.
    *  @param rejectedStorageRoot the component to set */
   @ExcludeObfuscate 	
   public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
      this.rejectedStorageRoot = rejectedStorageRoot;
   }

   /** Sets the stream ID.
    *  @param streamID the stream ID */
   public void setStreamID(long streamID) {
      this.streamID = streamID;
   }

   /** Sets the node ID.
    *  @param nodeID the node ID */
   public void setNodeID(long nodeID) {
      this.nodeID = nodeID;
   }
     
   /** Sets the storage name.
    *  @param storage the storage name */
   public void setStorage(String storage) {
      this.storage = storage;
   }
   
   /** Sets the slots.
    *  @param timeSlots the list of slots */
   public void setTimeSlots(List<String> timeSlots){
   	this.timeSlots = timeSlots;
   }

   /** Sets the nodestorage pair.
    *  @param nodestorage the list of nodestorage pair */
   public void setNodestorage(String nodestorage){
      this.nodestorage = nodestorage;
   }
   /** Sets the files.
    *  @param files the list of files */
   public void setFiles(List<String> files){
   	this.files = files;
   }

   /** Sets the offline file list.
    *  @param fileList the list of files */
   public void setFileList(List<OfflineFile> fileList){
      this.fileList = fileList;
   }

   /** Sets the name of the filter.
    *  @param filter the filter name */
   public void setFilter(String filter){
      this.filter = filter;
   }

   /** Sets the name of the start time slot.
    *  @param startSlot the start time slot */
   public void setStartSlot(String startSlot){
      this.startSlot = startSlot;
   }
   
   /** Sets the name of the end time slot.
    *  @param endSlot the end time slot */
   public void setEndSlot(String endSlot){
      this.endSlot = endSlot;
   }

   /** Sets the action factory.
    *  @param actionFactory the factory */   
   @ExcludeObfuscate
   public void setActionFactory(TakeOfflineActionFactory actionFactory) {
      this.actionFactory = actionFactory;
   }

   /** Starts the offlining process. */
   public void start(){
      // Asynchronous start
      Thread thread = new Thread(this, "TakeOfflineAction_"+nodeID+"_"+storage);
      // run executes on the new thread; the caller only observes progress through getStatus.
      thread.start();   	
   }
   
   // take offlince job which has been set the nodeID, streamID, storage
   private void process_per_storage(){
	      // Get storage
	      RejectedStorage storageDir = rejectedStorageRoot.getDir(nodeID, storage);
	      // The job reports STARTED even when it then fails on a missing storage.
	      setStatus(STATUS_STARTED, "");
		   logger.finer("TakeOfflineAction started for stream(" +streamID+ ") node (" + nodeID + "), storage (" + storage + ")" );     
	      // Storage doesn't exist
	      if (storageDir == null) {
	         logger.warning("Unable to take files offline, storage (" + storage + ") does not exist.");			
	         setStatus(STATUS_FAILED, "Storage does not exists");
	         return;
	      }
	
	      // Error when locking storage
	      try {
	         // The offline lock keeps other operations off the storage; a lock conflict fails the
	         // job instead of waiting.
	         storageDir.lock(RejectedStorage.LOCK_OFFLINE);
	      } catch (StorageException e) {
	         logger.warning("Unable to take files offline, storage (" + storage + ") is locked.");
	         setStatus(STATUS_FAILED, "Storage is locked");
	         return;
	      }

	      // Store worker to allow aborting
	      actionFactory.putAction(nodeID, storage, this);

	      // Assemble arguments
	      String streamid; 
	      // Long.toString never throws NumberFormatException, so that branch cannot be reached.
	      String nodeid;
	      try {
	         streamid = Long.toString(streamID);
	         nodeid = Long.toString(nodeID);
	      } catch(NumberFormatException e){
	         logger.warning("Invalid stream ("+streamID+") or node ("+nodeID+") ID.");
	         setStatus(STATUS_FAILED, "Invalid stream or node ID");
	         return;
	      }
	      
	      // Take offline
	      offline = offlineFactory.getOffline();
	      try {
	        // Selection precedence: an explicit file list first, then the whole storage when no
	        // slots are given, then whole slots, then chosen files within slots.
	        if (fileList != null) {
	        	offline.offlineFiles(this, streamid, nodeid, storage, fileList);
	        } else if(timeSlots==null){
	           // No time slots given, take the whole storage offline
	           offline.offlineStorage(this, streamid, nodeid, storage);
	        }
	        else if(files==null){
	            offline.offlineSlots(this, streamid, nodeid, storage, timeSlots);
	        } else {
	        	offline.offlineSlotFiles(this, streamid, nodeid, storage, timeSlots, files);
	        }
	      } catch (StorageException e) {
	         logger.warning("Error when taking files offline: " + e.toString());
	         setStatus(STATUS_FAILED, "Error when taking files offline: " + e.toString());
	      }
	      finally{
	         // Release lock
	         try {
	            // The lock is released on every path once taken; a release failure is ignored so
	            // it cannot mask the outcome.
	            storageDir.releaseLock();
	         } catch (StorageException e) {}
	      }
	      // A successful offline does not set a final status here; the Offline object is expected
	      // to update it through this action.
	      return;
		  
   }
   
   // The creation of offline job per storage. 
   private void process_all_storage(boolean isFilter) {
      offline = offlineFactory.getOffline();
      List<OfflineFile> offlineFiles;
      TakeOfflineAction action;
      logger.finer("To take offline files in batch by isFilter("+isFilter+"), filter("+filter+"), startSlot("+startSlot+"), endSlot("+endSlot+")");
		Map<String, List<OfflineFile>> offlineFileSet = new HashMap<String, List<OfflineFile>>();	
      try {
      	// A filter selects storages by pattern; otherwise every storage is scanned within the slot
      	// range.
      	if(isFilter){
      		offlineFileSet = offline.getStorageFilesByFilter(filter, startSlot, endSlot, false);	
         }else{
         	offlineFileSet = offline.getAllStoragesFiles(startSlot, endSlot, false);
         }	
      } catch (StorageException e) {
      	logger.warning("Unable to get offline file list! filter("+filter+"), startSlot("+startSlot+"), endSlot("+endSlot+")");
      	return;
      }

      // Each non empty group becomes its own child action and thread, so storages are offlined in
      // parallel.
      if (offlineFileSet != null) {
         // keys are of the form streamID_nodeID_storage
         for (Map.Entry<String, List<OfflineFile>> entry : offlineFileSet.entrySet()) {
			   offlineFiles = entry.getValue();
			   if (offlineFiles.isEmpty()) {
			      continue;
			   }
			   // The limit of 3 keeps any underscores in the storage name inside parts[2], for
			   // example "1_5_my_store" gives storage "my_store".
			   String[] parts = entry.getKey().split("_", 3);
			   // A non numeric stream or node part throws NumberFormatException and stops the
			   // remaining groups.
			   action = actionFactory.createFilesAction(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2], offlineFiles);
			   action.start();
		   }
		}
   }

   // The creation of offline job per stream,nodestorage.
   private void process_batch_stream_nodestorage() {
      offline = offlineFactory.getOffline();
      List<OfflineFile> offlineFiles;
      TakeOfflineAction action;
      logger.finer("To take offline files in batch by streamID("+streamID+"), nodestorage("+nodestorage+"), startSlot("+startSlot+"), endSlot("+endSlot+")");

      // nodestorage is a comma separated list of nodeID/storage pairs
      String[] nodeStorageList = nodestorage.split(",");
      for(int i=0; i<nodeStorageList.length; i++){
         String[] nodeStoragePair = nodeStorageList[i].split("/");
         // A malformed pair aborts the remaining pairs as well, not just the bad one.
         if(nodeStoragePair.length!=2){
         	logger.warning("nodestorage string is not in pair! streamID("+streamID+"), nodestorage("+nodestorage+"), nodeID("+nodeStoragePair[0]+")");
         	return;
         }

   	   // These fields are overwritten on each iteration, so after the loop they hold the last
   	   // pair.
   	   nodeID = Integer.parseInt(nodeStoragePair[0]);
   	   storage = nodeStoragePair[1];
   	   logger.finer("nodeID("+nodeID+"), storage("+storage+")");
   	   
   	   try {
   	   	offlineFiles = offline.getStorageFilesByRange(Long.toString(streamID), nodeStoragePair[0], storage, startSlot, endSlot, false);	
   	   
   	   } catch (StorageException e) {
      	   logger.warning("Unable to get offline file list by nodestorage pair! streamID("+streamID+"), nodeID("+nodeID+"), storage("+storage+"), startSlot("+startSlot+"), endSlot("+endSlot+")");
      	   return;
         }
      
         // Every pair gets its own thread even when its file list is empty.
         action = actionFactory.createFilesAction(streamID, nodeID, storage, offlineFiles);
         action.start();    
      }

   }   
   // The method execute by the child threads
   public void run() {
   	// Nonzero stream and node plus a storage name mean a single storage job; 0 and null act as
   	// unset markers for batch mode.
   	if (streamID != 0 && nodeID != 0 && storage != null)
   	   process_per_storage();
   	else{
   		logger.finest("TakeOfflineAction started for batch processing");
   		
   		// Batch processing of job by streams,storage, filter and start/end slots
   		if(filter!=null)
   			process_all_storage(true);
   		else if(nodestorage!=null && streamID!=0)
   			process_batch_stream_nodestorage();
   		else if(streamID==0 && nodeID==0 && storage == null)
   			process_all_storage(false);
   		else
   		   logger.warning("No take offline action found! stramID("+streamID+"), nodeID("+nodeID+"), storage("+storage+"), filter("+filter+"), nodestorage("+nodestorage+"), startSlot("+startSlot+"), endSlot("+endSlot+")");

   	}
   }
      
   /** Aborts this thread, if it is running */
   public synchronized void abort() throws StorageException {

      // Check status
      if(!status.equals(STATUS_STARTED) && !status.equals(STATUS_ANALYSING) && !status.equals(STATUS_ARCHIVING)){
         // Aborting is only allowed while work is in progress; finished, failed or not started
         // jobs reject it.
         logger.warning("TakeOfflineAction abort was called, but status ("+status+") did not allow it.");
         throw new StorageException(new ELMessage("NODEMANAGER10016", status));
      }
      // Set the abort flag, routines should keep checking this flag 
      // and terminate if flag is set.
      abort = true;
      logger.finest("TakeOfflineAction abort called for node (" + nodeID + "), storage (" + storage + ")");
   }
         
   /** Returns whether this job should abort.
    *  @return boolean of abort */
   public boolean isAbort(){
      // Not synchronized or volatile, so the worker thread may see the flag late.
      return(abort);
   }
   
   /** Return the status of the job 
    * @return the status of the job and the disk usage of the storage
    */
   public ORIStruct getStatus(){
      // Get the status from the offline object, if offlining has begun
      ORIStruct stats = new ORIStruct();
      // Before offlining begins only the local status fields are reported.
      if(offline!=null) {
         stats = offline.getStatus();
      }
      
      stats.setString("status", status);
      stats.setString("message", message);
      stats.setString("lastStatusChangeTimeStamp", lastStatusChangeTimeStamp);
      
      // Get i/o info from the storage disk
      try {
         // A missing storage makes getDir return null, in which case no disk usage is reported.
         RejectedStorage rejectedStorage = rejectedStorageRoot.getDir(nodeID, storage);
         if (rejectedStorage == null) {
            return(stats);
         }
         File storageDir = rejectedStorage.getDir();
         DiskUsage diskUsage = new DiskUsage(storageDir.getAbsolutePath());
         long free = diskUsage.getUsableSpace();
         long used = diskUsage.getUsedSpace();
         long capacity = diskUsage.getCapacity();
         stats.setString("storagefree", Long.toString(free));
         stats.setString("storageused", Long.toString(used));
         stats.setString("storagecapacity", Long.toString(capacity));
      } catch(DiskUsageException e){
      }
            
      return(stats);

   }
   
   /** Sets status
    * @param status String of current satus
    * @param message Reason for setting status
    */
   public void setStatus(String status, String message){
      
      this.status = status;
      this.message = message;
      // UTC timestamp in yyyyMMddHHmmss form, for example 20240101120000.
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      lastStatusChangeTimeStamp = dateFormat.format(new Date());

   }

   /** Recovers the status of the offline action after a host crash
    * @param lockType the type of lock held on the storage
    */
   public void crashRecovery(String lockType) throws InitException{
      
      Offline offline = offlineFactory.getOffline();
      // Uses its own Offline object and does not set the field, so getStatus does not report it.
      offline.crashRecovery(this, lockType, Long.toString(streamID), Long.toString(nodeID),storage);

   }
}
