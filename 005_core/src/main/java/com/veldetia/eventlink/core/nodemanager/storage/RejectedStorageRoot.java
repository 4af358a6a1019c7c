package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/** Aggregates rejected storages into the information it needs. 
 *  This will store the node where the rejected streams are saved*/
@ExcludeObfuscate
public class RejectedStorageRoot {

   // map of node to rejected storages
   private Map<Long,RejectedStorageNode> nodes = new HashMap<Long,RejectedStorageNode>();

   // flag to check if it is ready
   private boolean ready = false;
   
   // initialized using hostDirectoryConfig
   private File _root;

   /** The factory used to create storage entities*/
   private RejectedStorageFactory rejectedStorageFactory;
   
   /**
    * Applied to both the stream level and the node level of the directory tree, so the same
    * criteria decide which entries are scanned at each depth.
    */
   private FileFilter fileFilter = new RejectedStorageFilter();
   
   /** The logger*/
   private Logger logger = Logger.getLogger(getClass().getName());
   
   /**
    * Must be called before refresh or getRoot is used, since _root stays null until then.
    */
   @ExcludeObfuscate
   public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
      // get the storage root from the HostDirectoryConfig
      this._root = new File(hostDirectoryConfig.getStorageRoot());
   }   
   
   @ExcludeObfuscate
   public void setRejectedStorageFactory(RejectedStorageFactory rejectedStorageFactory) {
      this.rejectedStorageFactory = rejectedStorageFactory;
   }

   /** Gets a storage node for a given node ID.
    *  @param nodeID  the node ID
    *  @return        the rejected storage node */
   public synchronized RejectedStorageNode getNode(long nodeID) {
      // Returns null when no node with this ID has been loaded, including before the first
      // refresh.
      return nodes.get(new Long(nodeID));
   }

   /** Returns true once the data has been refreshed from disk.
    *  @return boolean  */
   public boolean isReady(){
      // Not synchronized, so a reader may briefly see false after refresh has finished on another
      // thread.
      return ready;
   }   
   
   /** Gets a collection of rejected storage nodes.
    *  @return the collection of storage nodes */
   public synchronized Collection<RejectedStorageNode> getNodes() {
      // Returns the live view of the map, not a copy; iterating it while refresh adds or removes
      // nodes can throw ConcurrentModificationException.
      return nodes.values();
   }

   /** Gets the status of the data as ORIStruct.
    *  @return the status */
   public synchronized ORIStruct toORI() {
      return transformToORI(false);
   }
   
   /** Gets the status of the data as ORIStruct.
    *  @param detail whether detail information should be included
    *  @return the status */
   private ORIStruct transformToORI(boolean detail) {
      ORIStruct struct = new ORIStruct();
      // One child struct per node, all under the repeated key "Nodes"; an empty map gives an empty
      // struct.
      for (RejectedStorageNode node : nodes.values()){
         
      ORIStruct nodeStruct = null;
         
      if (detail)
         nodeStruct = node.toDetailedORI();
      else   
         nodeStruct = node.toORI(false);

         struct.addStruct("Nodes", nodeStruct);
      }
      return struct;
   }
      
   /** Gets the detailed status of the data as ORIStruct.
    *  @return the status */
   public synchronized ORIStruct toDetailedORI() {
      return  transformToORI(true);
   }
   
   /** Gets a rejected storage object.
    *  @param nodeID        the node ID
    *  @param storageName   the storage directory
    *  @return              a rejected storage object */
   public synchronized RejectedStorage getDir(long nodeID, String storageName) {
      // Unboxes through autoboxing to a Long key, matching the keys that refresh puts in.
      RejectedStorageNode storageNode = nodes.get(nodeID);
      if (storageNode == null)
         return null;
      // A node with no storages is refreshed lazily here, so the first lookup after startup finds
      // its storages.
      if (storageNode.getStorages().size() == 0)   // no storage loaded
         storageNode.refresh(); 
      return storageNode.getStorage(storageName);
   }
   
   /** Gets the file object for the top level storage directory.
    *  @return the directory object */
   File getRoot() {
      return _root;
   }

   /** Refreshes the rejected data, re-checking the disk */
   public synchronized void refresh() {
      logger.fine("Getting stream directory listing from root: " + getRoot().getAbsolutePath());
      // Top level entries are stream directories, each holding node directories that contain a
      // "rejected" subdirectory.
      File[] streamDirs = getRoot().listFiles(fileFilter);
      // listFiles returns null when the root is missing or unreadable; the existing map and ready
      // flag are then left unchanged.
      if (streamDirs == null) {
         logger.warning("Could not get stream directory listing from: " + getRoot().getAbsolutePath());
         return;
      }
      
      // find any additions or deletions
      List<RejectedStorageNode> toAdd = new ArrayList<RejectedStorageNode>();
      Set<Long> toRemove = new HashSet<Long>();      
      for (int i = 0; i < streamDirs.length; i++) {
         logger.fine("Getting node directory listing from: " + streamDirs[i].getAbsolutePath());
         File[] nodeDirs = streamDirs[i].listFiles(fileFilter);
         if (nodeDirs == null)
            logger.warning("Could not get node directory listing from: " + streamDirs[i].getAbsolutePath());
         else {
            // validate the stream directory name
            try {

               // Non numeric names throw NumberFormatException and the whole stream directory is
               // skipped. Integer.parseInt limits IDs to the int range even though they are stored
               // as long.
               long streamID = Integer.parseInt(streamDirs[i].getName());

               for (int j = 0; j < nodeDirs.length; j++) {
                  try {

                     // validate node id
                     long nodeID = Integer.parseInt(nodeDirs[j].getName());
                     // The rejected subdirectory is not checked for existence here; a node added
                     // without it is dropped on the next refresh by the exists test below.
                     File rejectedDir = new File(nodeDirs[j], "rejected");
                     
                     // check if new nodes were added
                     RejectedStorageNode node = nodes.get(nodeID);
                     if (node == null) {
                        // Additions are collected into toAdd rather than put straight into the
                        // map, so the removal loop below only sees nodes loaded before this
                        // refresh.
                        node = rejectedStorageFactory.getStorageNode(rejectedDir, streamID, nodeID);
                        toAdd.add(node);
                     }
                  }
                  catch (NumberFormatException e) {
                     // A non numeric node directory is skipped and the rest of that stream is
                     // still scanned.
                     logger.info("Error occurred while doing refresh: " + e.toString());
                  }
               }
            }
            catch (NumberFormatException e) {
               logger.info("Error occurred while doing refresh: " + e.toString());               
            }
         }
      }

      // check if any nodes were removed
      Iterator<RejectedStorageNode> iter = nodes.values().iterator();
      while(iter.hasNext()){
         RejectedStorageNode node = iter.next();
         // Only nodes whose rejected directory has vanished are dropped; a surviving node
         // refreshes its own storages.
         if(!node.getDir().exists())
            toRemove.add(new Long(node.getNodeID()));
         else
            node.refresh();
      }
      
      // add or remove changed data
      for (RejectedStorageNode node : toAdd)
         nodes.put(new Long(node.getNodeID()), node);
      // Removals run after additions, so a node both added and removed in one pass ends up
      // removed.
      for (Long id : toRemove)
         nodes.remove(id);
      
      // Set only when the root could be listed; a failed first listing leaves ready false.
      ready = true;
   }

}
