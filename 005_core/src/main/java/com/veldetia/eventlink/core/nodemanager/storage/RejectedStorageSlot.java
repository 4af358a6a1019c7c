package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/** Stores information about a rejected storage slot */
public class RejectedStorageSlot {

   /** Slot directory */
   private File dir;

   /** Slot time stamp */
   private long timestamp;
   
   // last modification time of the slot directory seen at refresh,
   // or -1 if it was modified less than 3 sec ago
   private long lastTimestamp = 0;   

   /** Number of records */
   private long records;

   /** Number of bytes */
   private long bytes;

   /** Time of last rejection */
   private long lastRejection;
   
   /** File Count */
   private long fileCount;

   /** The logger */
   private Logger logger = Logger.getLogger(getClass().getName());
   
   /**
    * Milliseconds. A directory changed within this window is rescanned on the next refresh,
    * because more files may still be arriving.
    */
   private static final int MAX_TIMEDIFF=3000;


   /** Creates a new rejected slot.
    *  @param dir    the directory where we stored the rejected files by slot
    *  @throws StorageException in case of an error */
   public RejectedStorageSlot(File dir) throws StorageException {
      this.dir=dir;
      // Slot names are exactly 14 digits in yyyyMMddHHmmss form, for example 20240101120000.
      if (dir.getName().length() != 14) {
         logger.warning("Rejected storage slot name invalid '" + dir.getName() + "'");
         throw new StorageException(new ELMessage("NODEMANAGER10001", dir.getName()));
      }
      else if(!checkDigits(dir.getName())){//check if the slot name contains only digits
         logger.warning("Rejected storage slot name invalid '" + dir.getName() + "'");
         throw new StorageException(new ELMessage("NODEMANAGER10001", dir.getName()));
      }

      // The name is read as GMT; if parsing still fails the timestamp becomes 0 rather than an
      // error.
      timestamp = toTimestamp(dir.getName());
      lastRejection=0;
   }

   /** Gets the rejected files from this slot.   
    *  @return the collection of rejected files */
   public Collection<RejectedStorageFile> getFiles() {
      // Rescans the directory on every call and also resets the counters as a side effect.
      Map<String, RejectedStorageFile> files=readFiles();
      return files.values();
   }

   /** Gets a rejected file for a given key (filename).
    *  @param  inputID the key
    *  @return     the rejected file */
   public RejectedStorageFile getFile(String inputID) {
      Map<String, RejectedStorageFile> files=readFiles();
      return files.get(inputID);
   }

   /** Gets the number of records.
    *  @return the number of records */
   public long getRecords() {
      return records;
   }

   /** Gets the total size of files.
    *  @return the number of bytes */
   public long getBytes() {
      return bytes;
   }

   /** Gets the last time (unix epoch) of a rejected file.
    *  @return epoch of last rejected file */
   public long getLastRejection() {
      return lastRejection;
   }
   
   /** Gets the number of files in this slot.
    *  @return file count */
   public long getFileCount() {
      return fileCount;
   }   

   /** Gets the status of the data slot as ORIStruct.
    *  @param showFiles whether individual files should be included
    *  @return the status */
   public ORIStruct toORI(boolean showFiles) { 
      return transformToORI(showFiles);
   }

   /** Gets the status of the data slot as ORIStruct.
    *  @param showFiles whether individual files should be included
    *  @return the status */
   private ORIStruct transformToORI(boolean showFiles) { 
      ORIStruct struct = new ORIStruct();      
      struct.setString("SlotDir", dir.getAbsolutePath());
      // epoch values in milliseconds
      struct.setString("LastRejection", Long.toString(lastRejection));
      struct.setString("GMTTime", Long.toString(timestamp));
      struct.setString("Records", Long.toString(records));
      struct.setString("Bytes", Long.toString(bytes));
      struct.setString("FileCount", Long.toString(fileCount));
      if (showFiles) {
         Map<String, RejectedStorageFile> files=readFiles();
         for(RejectedStorageFile file : files.values())
            struct.addStruct("Files", file.toORI());
      }
      return struct;
   }

   /** Gets the detailed status of the data slot as ORIStruct.   
    *  @return the status */
   public ORIStruct toDetailedORI() {   
      return transformToORI(true);
   }
   
   /** Refreshes the data slot */
   public synchronized boolean refresh() {
      if (!dir.exists()) {
         logger.fine("Slot directory '"+dir.getAbsolutePath()+"' doesn't exist");
         return false; // doesn't exist
      }
      // A lastTimestamp of -1 never equals a real modification time, so a slot marked recent is
      // always rescanned.
      long timestamp = dir.lastModified();
      if(lastTimestamp!=timestamp){
         long timeDiff=System.currentTimeMillis() - timestamp;
         // Example: modified 1000 ms ago gives a diff below 3000, so it is scanned now and scanned
         // again next time.
         if(timeDiff<MAX_TIMEDIFF) //dir modified less than 3 secs ago, reload again on next refresh
            lastTimestamp = -1;
         else
            lastTimestamp = timestamp;
         
         readFiles();
      }
      return true;
   }
   
   /** Refreshes the files in this slot */
   private Map<String, RejectedStorageFile> readFiles(){
      // Counters are reset before scanning, so files that fail to parse count toward none of the
      // totals.
      records = 0;
      bytes = 0;
      lastRejection = 0;
      logger.fine("Directory '" + dir.getName() + "' has changed since last refresh. Scanning contents.");
      Map<String, RejectedStorageFile> files=new HashMap<String, RejectedStorageFile>();
      // Null when the directory is missing or unreadable; all totals then stay 0.
      File[] rejFiles = dir.listFiles();
      fileCount = 0;
      if (rejFiles==null) {
         logger.fine("Slot Directory '" + dir.getName() + "' detect no rejected file. Dir exists: " + (dir.exists()?"yes":"no"));
      }
      else{
         for (int i = 0; i < rejFiles.length; i++)
            try {
               logger.fine("Analysing rejected file: " + rejFiles[i].toString());
               RejectedStorageFile file = new RejectedStorageFile(rejFiles[i]);
               files.put(file.getKey(), file);
               records += file.getRecords();
               bytes += file.getBytes();
               // lastRejection is the newest file modification time in epoch milliseconds, or 0 if
               // the slot is empty.
               if (rejFiles[i].lastModified() > lastRejection)
                  lastRejection = rejFiles[i].lastModified();
               fileCount++;
            } catch (StorageException e) {
               logger.info("Error occurred while doing refresh: " + e.toString());
            }
      }
      return files;
   }
   
   public String getKey(){
      return dir.getName();
   }   

   public void forceRefresh(){
      // Zero differs from any real modification time, so the next refresh rescans; it cannot match
      // the epoch unless a directory reports 0.
      lastTimestamp=0;
   }

   /** Gets the time stamp of the rejected slot.
    *  @return the time stamp */
   private long toTimestamp(String slot) {
      Date date = null;
      // Non lenient parsing is not set, so out of range fields roll over instead of failing.
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss z");
      try {
         date = df.parse(slot+" GMT");
         return date.getTime();
      }
      catch (ParseException ex) {
         return 0;
      }
   }
   
   /** This function checks whether the given slot name consists of digits only
    *  @return boolean False if it contains any non-digit character*/
   private boolean checkDigits(String s){
      // Character.isDigit also accepts non ASCII digits, which the date parser may then reject,
      // giving timestamp 0.
      for(int i=0; i<s.length(); i++){
         if(Character.isDigit(s.charAt(i)))
            continue;
         else
            return false;
      }
      return true;
   }
}
