package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Maintains a map of TakeOfflineAction objects */
@ExcludeObfuscate
public abstract class TakeOfflineActionFactory {

   /** Map of TakeOfflineAction objects */
   private Map<String, TakeOfflineAction> actions = 
        new HashMap<String, TakeOfflineAction>();
  
   /** Returns an action
    *  @param nodeID the node id
    *  @param storage the storage name
    *  @return the action */
   public TakeOfflineAction getAction(long nodeID, String storage){
      // Key is nodeID and storage joined by "_", for example 5 and "rej" give "5_rej"; stream ID
      // is not part of it.
      return(actions.get(nodeID + "_" + storage));
   }

   /** Stores an action
    *  @param nodeID the node id
    *  @param storage the storage name
    *  @param action the action to store */
   public void putAction(long nodeID, String storage, TakeOfflineAction action){
      // A second action for the same node and storage replaces the first. The map is not
      // synchronized although actions run on separate threads.
      actions.put(nodeID + "_" + storage, action);
   }

   /**
    * Creates an offline action object from the relevant parameters.
    *
    * @param streamID The stream id of the offlined data
    * @param nodeID The node id of the offlined data
    * @param storage The storage id of the offlined data
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createAction(
         long streamID, long nodeID, String storage) {
      // Subclasses supply the concrete instance, so injected dependencies are set before these
      // fields.
      TakeOfflineAction action = createOfflineAction();
      action.setStreamID(streamID);
      action.setNodeID(nodeID);
   	action.setStorage(storage);
      return(action);
   } 
   
   /**
    * Creates an offline action object from the relevant parameters.
    *
    * @param streamID The stream id of the offlined data
    * @param nodeID The node id of the offlined data
    * @param storage The storage id of the offlined data
    * @param timeSlots The selected time slots of the offlined data
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createAction(
         long streamID, long nodeID, String storage, List<String> timeSlots) {
      // A null timeSlots list makes the action take the whole storage offline.
      TakeOfflineAction action = createAction(streamID, nodeID, storage);
   	   action.setTimeSlots(timeSlots);
      return(action);
   } 
   
   /**
    * Creates an offline action object from the relevant parameters.
    *
    * @param streamID The stream id of the offlined data
    * @param nodeID The node id of the offlined data
    * @param storage The storage id of the offlined data
    * @param timeSlots The selected time slots of the offlined data
    * @param files The selected files of the offlined data of the specified time slots
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createAction(
         long streamID, long nodeID, String storage, List<String> timeSlots, List<String> files) {
      TakeOfflineAction action = createAction(streamID, nodeID, storage, timeSlots);
      // Files are only used when timeSlots is also non null.
      action.setFiles(files);
      return(action);
   } 

   /**
    * Creates an offline action object from the relevant parameters.
    *
    * @param streamID The stream id of the offlined data
    * @param nodeID The node id of the offlined data
    * @param storage The storage id of the offlined data
    * @param files The selected file list of the taking offline job
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createFilesAction(
         long streamID, long nodeID, String storage, List<OfflineFile> files) {
      // The file list takes precedence over slots and files when the action runs.
      TakeOfflineAction action = createAction(streamID, nodeID, storage);
      action.setFileList(files);
      return(action);
   } 
   
   /**
    * Creates an offline batch action object from the relevant parameters.
    *
    * @param filter The filter string of batch offlining
    * @param startSlot The start time slot of batch offlining storage
    * @param endSlot The end time slot of batch offlining storage
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createBatchAction(
         String filter, String startSlot, String endSlot) {
      // Stream and node stay 0 so run chooses batch mode; a null filter means all storages.
      TakeOfflineAction action = createOfflineAction();
      action.setFilter(filter);
      action.setStartSlot(startSlot);
      action.setEndSlot(endSlot);
      return(action);
   }
   
   /**
    * Creates an offline batch action object from the relevant parameters.
    *
    * @param streamID The stream id of the offlined data
    * @param nodestorage The node/storage pairs of batch offlining
    * @param startSlot The start time slot of batch offlining storage
    * @param endSlot The end time slot of batch offlining storage
    * @return The newly created TakeOfflineAction object
    */
   public TakeOfflineAction createBatchAction(
         long streamID, String nodestorage, String startSlot, String endSlot) {
      // Node stays 0 and storage null so run chooses the per node storage batch path.
      TakeOfflineAction action = createOfflineAction();
      action.setStreamID(streamID);
      action.setNodestorage(nodestorage);
      action.setStartSlot(startSlot);
      action.setEndSlot(endSlot);
      return(action);
   }

   /**
    * Allocates memory, and instantiates a new offline action object.
    *
    * @return The newly created TakeOfflineAction object
    */
   @ExcludeObfuscate 
   protected abstract TakeOfflineAction createOfflineAction();
}
