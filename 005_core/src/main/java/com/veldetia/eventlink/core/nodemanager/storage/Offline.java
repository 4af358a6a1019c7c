/*
 * Moves rejected storage files into jar archives under an offline root directory, reports
 * progress, and cleans up after an interrupted run. Each operation reloads node and stream names
 * through the storage service, asks the searcher for a list of OfflineFile entries, and hands that
 * list to a new RejectedFileArchiver. takeOffline groups files by day, writes one jar per day,
 * then commits all of them in one step. crashRecovery later deletes or finalises leftover jars,
 * depending on the lock type. The counters, the current archiver and the finished flag are shared
 * between a running operation and getStatus, which merges them with the archiver's own counts.
 */
package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsage;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsageException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.service.StorageService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

@ExcludeObfuscate
public class Offline 
{
    private File     			    offlineRootDir;
    private File     			    storageRootDir;
    /**
     * Passed only to the archivers built by the day/hours and slot/input-id variants of offline;
     * the takeOffline path uses the constructor without it.
     */
    private File     			    listFile;   
    private Properties              nodeNames;
    private Properties              streamNames;
    /**
     * Replaced at every archive, abort or commit step, so getStatus always reads the step that is
     * running or ran last.
     */
    private RejectedFileArchiver    archiver;
    private RejectedStorageRoot     rejectedStorageRoot;
    private RejectedFileSearcher    rejectedFileSearcher;
    private StorageService          storageService;
    
    /**
     * Counters are summed across archiver steps by calculateStats; totalFiles is set once per
     * takeOffline run from the size of the file list.
     */
    private int 					totalFiles = 0;
    private int 					filesUnlocked = 0;
    private int 					filesArchived = 0;
    private int 					filesDeleted = 0;
    /**
     * Set when takeOffline or crashRecovery ends; it switches getStatus from adding the live
     * archiver counts to reporting these fields alone.
     */
    private boolean 				finished = false;
    /**
     * Jar names with the trailing ".<storage>" cut off, rebuilt on each takeOffline call and
     * reported as targetfiles.
     */
    private List<String>            jarFileNames;
    private Logger                  logger = Logger.getLogger(Offline.class.getName());


    @ExcludeObfuscate
    public void setStorageService(StorageService storageService) 
    {
        this.storageService = storageService;
    }


    @ExcludeObfuscate
    public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) 
    {
        this.rejectedStorageRoot = rejectedStorageRoot;
    }


    @ExcludeObfuscate
    public void setRejectedFileSearcher(RejectedFileSearcher rejectedFileSearcher) 
    {
        this.rejectedFileSearcher = rejectedFileSearcher;
    }
    
    
    public void setOfflineRoot(File dir) 
    {
    	offlineRootDir = dir;
    }

    public void setStorageRoot(File dir) 
    {
        storageRootDir = dir;
    }

    
    public void setListFile(File file)
    {
    	this.listFile = file;
    }



    // crash recovery
    public void crashRecovery(TakeOfflineAction offlineAction, String lockType, String streamID, String nodeID, String storage) throws InitException
    {
        
        // Initialise names
        try
        {
            // Names must be loaded before findUncommittedArchives, which reads streamNames and
            // nodeNames and throws when either lookup is empty.
            loadNames();
        }
        catch (StorageException e)
        {
            throw new InitException(new ELMessage(e.toString()));
        }
        
        // Every file of the whole storage is handed to the archiver so that its own crash recovery
        // can act on any file left locked.
        List<OfflineFile> results = rejectedFileSearcher.searchStorage(streamID, nodeID, storage);
        // Returns a non-null list; it is empty when the offline root is null or no name matches.
        List<File> jarFiles = findUncommittedArchives(streamID, nodeID, storage);
        archiver = new RejectedFileArchiver(storageRootDir, results, offlineAction);
        
        // The archiver recovers the storage files first; the jars in the offline root are handled
        // afterwards according to the lock type.
        archiver.crashRecovery(lockType);
        
        // For these two lock types every matching uncommitted jar is deleted. The first delete
        // that fails stops recovery with an InitException, and the remaining jars stay on disk.
        if (lockType.equals(RejectedStorage.LOCK_OFFLINE) || lockType.equals(RejectedStorage.LOCK_OFFLINE_ABORT))
        {
            // Error in analyse, abort part or error in commit; remove archives
            if (jarFiles != null)
            {
                for (File file : jarFiles)
                {
                    if (!file.delete())
                    {
                        throw new InitException(new ELMessage("NODEMANAGER10017", file.toString()));
                    }
                }
            }
        }
        else if (lockType.equals(RejectedStorage.LOCK_OFFLINE_COMMIT))
        {
            // Error in commit (before or at) storage and hereby mark jar.uncommitted as jar
            if (jarFiles != null)
            {
                for (File file : jarFiles)
                {
                    String fileName = file.toString();
                    // Each cut drops the text from the last dot onward, so two cuts remove two
                    // dot-separated endings from the name; for example 'a.jar.b.c' becomes
                    // 'a.jar'.
                    String fileNameWithStorageName = fileName.substring(0, fileName.lastIndexOf("."));
                    
                    File finalFile = new File(fileNameWithStorageName.substring(0, fileNameWithStorageName.lastIndexOf(".")));
                    
                    // A failed rename stops recovery at once; jars renamed before it keep their
                    // new names.
                    if (!file.renameTo(finalFile))
                    {
                        throw new InitException(new ELMessage("NODEMANAGER10015", file.toString()));
                    }
                }
            }
        }
        // Reached only when no jar operation threw, so getStatus keeps showing live counts after a
        // failed recovery.
        finished = true;
    }
    
    
    public ORIStruct getStatus()
    {
        // Returned empty when no archiver has run yet on this instance.
        ORIStruct stats = new ORIStruct();
        
        if (archiver != null)
        {
            // Starts from the archiver's own keys, then overwrites the counter keys below.
            stats = archiver.getStatus();
            
            // Once finished, calculateStats has already folded in every archiver's counts, so the
            // fields replace the archiver's values instead of being added to them.
            if (finished)
            {
            	stats.setString("filesarchived", Integer.toString(filesArchived));
                stats.setString("filesunlocked", Integer.toString(filesUnlocked));
                stats.setString("filesdeleted", Integer.toString(filesDeleted));
                stats.setString("totalfiles", Integer.toString(totalFiles));
                stats.setString("currentfile", "");
                
                // Crash recovery finishes without any target files
                if (jarFileNames != null)
                {
                    for (String target : jarFileNames)
                    {
                        ORIStruct targetFile = new ORIStruct();
                        targetFile.setString("name", target);
                        
                        stats.addStruct("targetfiles", targetFile);
                    }
                }
            }
            else
            {
                // During a run, the current archiver's counts are not folded in yet, so they are
                // added: 40 archived from earlier days plus "15" from the current archiver reports
                // 55.
                stats.setString("filesarchived", Integer.toString(filesArchived + Integer.parseInt(stats.getString("filesarchived"))));
                stats.setString("filesunlocked", Integer.toString(filesUnlocked + Integer.parseInt(stats.getString("filesunlocked"))));
                stats.setString("filesdeleted", Integer.toString(filesDeleted + Integer.parseInt(stats.getString("filesdeleted"))));
                stats.setString("totalfiles", Integer.toString(totalFiles));
            }
            
            // Free, used and capacity figures of the offline root are added; when DiskUsage fails,
            // these three keys are simply absent.
            try
            {
                DiskUsage diskUsage = new DiskUsage(offlineRootDir.getAbsolutePath());
                
                long free = diskUsage.getUsableSpace();
                long used = diskUsage.getUsedSpace();
                long capacity = diskUsage.getCapacity();
                
                stats.setString("offlinefree", Long.toString(free));
                stats.setString("offlineused", Long.toString(used));
                stats.setString("offlinecapacity", Long.toString(capacity));
            }
            catch (DiskUsageException e)
            {
                
            }
            
            return stats;
        }
        
        return stats;
    }
    
    
    /**
     * Expects olderThan as yyyyMMddHHmmss and shifts it by the host's zone offset, rounded to
     * whole hours, before searching.
     */
    public Map<String, List<OfflineFile>> getOlderThan(String olderThan) throws StorageException
    {
        logger.info("Creating list of files that are older than '" + olderThan + "'");
        
        // The searcher result is keyed per storage, and names are reloaded first so they are
        // current for this call.
        loadNames();
        
        /* Try to adjust local time to UTC time
         * To do this, first get the offset related to the 
         * olderThan string. Then calculate the offset of that
         * time related to UTC time. If you substract this from 
         * the olderThan string, you'll get your UTC time 
         */
        try
        {
            // Create datestring from time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            
            // Set the date in a calendar
            GregorianCalendar localTime = new GregorianCalendar();
            localTime.setTime(dateFormat.parse(olderThan));
            
            // Zone plus daylight offset in minutes, taken at the parsed instant rather than at the
            // current time.
            int timeZone = (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET)) / (1000 * 60);
            logger.info("Host Timezone is '" + timeZone + "'");
            
            int diffHour = 0;
            
            if (timeZone < 0)
            {
            	// Rounds away from zero to whole hours: -210 minutes gives floor(-3.5) = -4, and
            	// +330 gives ceil(5.5) = 6.
            	diffHour = (int)Math.floor(timeZone / (double)60);
            }
            else
            {
            	diffHour = (int)Math.ceil(timeZone / (double)60);
            }
            
            // DST are positive differences, we must substract them in stead of adding them
            diffHour *= -1;
            
            // Adjust the hours
            localTime.add(Calendar.HOUR, diffHour);
            
            // For example, with a host at +120 minutes, diffHour becomes -2, so
            // 20200101140000-style input at 14:00 is rewritten to 12:00.
            olderThan = dateFormat.format(localTime.getTime());
        }
        catch (ParseException e)
        {
            // An unparsable string is passed on unchanged to the searcher.
            logger.warning("Unable to adjust older than time to local time, using UTC time: " + e.toString());
        }
        
        return rejectedFileSearcher.searchOlderThan(olderThan);
    }
    
    
    public Map<String, List<OfflineFile>> getAllStoragesFiles(String startSlot, String endSlot, boolean isIncludeLockStorage) throws StorageException
    {
        return rejectedFileSearcher.searchAllStorage(startSlot, endSlot, isIncludeLockStorage);
    }
    
    
    public List<OfflineFile> getStorageFilesByRange(String streamID, String nodeID, String storage, String startSlot, String endSlot, boolean isIncludeLockStorage) throws StorageException
    {
        return rejectedFileSearcher.searchStorageByRange(streamID, nodeID, storage, startSlot, endSlot, isIncludeLockStorage);
    }
    
    
    /**
     * The filter is matched against node and stream names, so both tables are reloaded before the
     * search.
     */
    public Map<String, List<OfflineFile>> getStorageFilesByFilter(String filter, String startSlot, String endSlot, boolean isIncludeLockStorage) throws StorageException
    {
        loadNames();
        
        return rejectedFileSearcher.searchStorageByfilter(filter, startSlot, endSlot, isIncludeLockStorage, nodeNames, streamNames);
    }
    
    
    /**
     * Archives the given hours of one day into a single jar named without a storage suffix, then
     * resets the storage.
     */
    public void offline(String streamID, String nodeID, String storage, String day, List<String> hours) throws StorageException
    {
        logger.info("Offline " + streamID + " " + nodeID + " " + storage + " " + day);
        
        loadNames();
        
        List<OfflineFile> results = rejectedFileSearcher.searchHours(streamID, nodeID, storage, day, hours);
        // The name is resolved before the empty check, so an empty result still logs name warnings
        // and probes the offline root, but writes nothing.
        File archiveFile = buildArchiveFile(streamID, nodeID, day);
        
        // With nothing found, no archiver is created, so getStatus keeps reporting the previous
        // one, and the storage is not reset.
        if (results.isEmpty())
        {
            return;
        }
        else
        {
            archiver = new RejectedFileArchiver(storageRootDir, listFile, results);
        }
        
        archiver.archive(archiveFile);
        
        // nodeID must be numeric; parseInt throws NumberFormatException otherwise. A missing node
        // or storage skips the reset silently.
        RejectedStorageNode node = rejectedStorageRoot.getNode(Integer.parseInt(nodeID));
        
        if (node != null)
        {
            RejectedStorage rejStorage = node.getStorage(storage);
            
            if (rejStorage != null)
            {
                rejStorage.reset();
            } 
        }
    }
    
    
    /**
     * Same flow as offline, but it selects specific input ids within one slot and names the jar
     * after that slot's first eight characters.
     */
    public void offlineFiles(String streamID, String nodeID, String storage, String slot, List<String> inputIds) throws StorageException
    {
        logger.info("OfflineFiles " + streamID + " " + nodeID + " " + storage + " " + slot);
        
        loadNames();
        
        List<OfflineFile> results = rejectedFileSearcher.searchFiles(streamID, nodeID, storage, slot, inputIds);
        File archiveFile = buildArchiveFile(streamID, nodeID, slot);
        
        if (results.isEmpty())
        {
            return;
        }
        else
        {
            archiver = new RejectedFileArchiver(storageRootDir, listFile, results);
        }
        
        archiver.archive(archiveFile);
        
        RejectedStorageNode node = rejectedStorageRoot.getNode(Integer.parseInt(nodeID));
        
        if (node != null)
        {
            RejectedStorage rejStorage = node.getStorage(storage);
            
            if (rejStorage != null)
            {
                rejStorage.reset();
            } 
        }
    }
    
    
    /**
     * Callers choose a scope through getFileList (storage, slots or slot files); all scopes end in
     * the same takeOffline run.
     */
    public void offlineStorage(TakeOfflineAction offlineAction, String streamID, String nodeID, String storage) throws StorageException
    {
        List<OfflineFile> offlineFiles = getFileList(streamID, nodeID, storage, null, null);
        takeOffline(offlineAction, streamID, nodeID, storage, offlineFiles);
    }
    
    
    public void offlineSlots(TakeOfflineAction offlineAction, String streamID, String nodeID, String storage, List<String> slots) throws StorageException
    {
        List<OfflineFile> offlineFiles = getFileList(streamID, nodeID, storage, slots, null);
        takeOffline(offlineAction, streamID, nodeID, storage, offlineFiles);
    }
    
    
    public void offlineSlotFiles(TakeOfflineAction offlineAction, String streamID, String nodeID, String storage, List<String> slots, List<String> files) throws StorageException
    {
        List<OfflineFile> offlineFiles = getFileList(streamID, nodeID, storage, slots, files);
        takeOffline(offlineAction, streamID, nodeID, storage, offlineFiles);
    }
    
    
    public void offlineFiles(TakeOfflineAction offlineAction, String streamID, String nodeID, String storage, List<OfflineFile> fileList) throws StorageException
    {
        takeOffline(offlineAction, streamID, nodeID, storage, fileList);
    }
    
    
    /**
     * A null slots list means the whole storage, and otherwise a null files list means every file
     * of the given slots; files are used only together with slots.
     */
    private List<OfflineFile> getFileList(String streamID, String nodeID, String storage, List<String> slots, List<String> files)
    {
        List<OfflineFile> results = null;
        
        if (slots == null)
        {
            results = rejectedFileSearcher.searchStorage(streamID, nodeID, storage);
        }
        else if (files == null)
        {
            results = rejectedFileSearcher.searchSlots(streamID, nodeID, storage, slots);
        }
        else
        {
            results = rejectedFileSearcher.searchFiles(streamID, nodeID, storage, slots, files);
        }
        
        return results;
    }

    
    /**
     * Runs analyse, archive and commit under the storage's lock, checking offlineAction for aborts
     * before archiving and after each day's jar. Every exit path sets finished.
     */
    private void takeOffline(TakeOfflineAction offlineAction, String streamID, String nodeID, String storage, List<OfflineFile> files) throws StorageException
    {
        loadNames();
            
        jarFileNames = new ArrayList<String>();
        
        // nodeID must parse as an int; the returned storage is the one whose lock is released on
        // abort or when no files are found.
        RejectedStorage storageDir = rejectedStorageRoot.getDir(Integer.parseInt(nodeID), storage); 
        
        offlineAction.setStatus(TakeOfflineAction.STATUS_ANALYSING, "Generating filelist");
        
        // An abort that is already requested skips archiving: the archiver restores the files, the
        // status is set to aborted and the lock is released.
        if (offlineAction.isAbort())
        {
            archiver = new RejectedFileArchiver(storageRootDir, files, offlineAction);
            archiver.abort(storageDir);
            calculateStats(archiver.getStatus());
            
            try
            {
                // The status is set inside the try, so a failure to release the lock is only
                // logged and the method still returns normally.
                offlineAction.setStatus(TakeOfflineAction.STATUS_ABORTED, "Action aborted");
                
                storageDir.releaseLock();
            }
            catch (StorageException e)
            {
                logger.warning(e.toString());
            }
            
            finished = true;
            return;
        }
        
        if (files.isEmpty())
        {
            offlineAction.setStatus(TakeOfflineAction.STATUS_READY, "No files were found");
            
            try
            {
                storageDir.releaseLock();
            }
            catch (StorageException e)
            {
                logger.warning(e.toString());
            }
            
            finished = true;
            return;
        }

        // Archiving works per day, so a list that spans three days yields three jars.
        Map<String, List<OfflineFile>> days = analyzeFiles(files);
        List<File> jarFiles = new ArrayList<File>();
        
        // archive
        offlineAction.setStatus(TakeOfflineAction.STATUS_ARCHIVING, "Archiving files");
        totalFiles = files.size();
        
        for (String key : days.keySet())
        {
            // For stream S, node N and storage st, this gives S_N_<day>_st.jar.st, or _1, _2 and
            // so on before .jar when the plain name already exists.
            File archiveFile = buildArchiveFile(streamID, nodeID, key, storage);
            String tempJarName = archiveFile.toString();
            
            // Records the name with its last ".st" ending removed, e.g. S_N_<day>_st.jar.
            jarFileNames.add(tempJarName.substring(0, tempJarName.lastIndexOf('.')));
            archiver = new RejectedFileArchiver(storageRootDir, days.get(key), offlineAction);
            
            try
            {
                // A StorageException marks the action aborted and returns; the lock is not
                // released here, and the jars written so far stay.
                archiver.archive(archiveFile);
                calculateStats(archiver.getStatus());
            }
            catch (StorageException e)
            {
                offlineAction.abort();
                finished = true;
                return;
            }
            catch (NumberFormatException e)
            { }
            
            // Stored without the uncommitted suffix; the file on disk is this path with
            // TakeOfflineAction.UNCOMMITTED_JAR_SUFFIX appended, as the delete below shows.
            jarFiles.add(archiveFile);
            
            if (offlineAction.isAbort())
            {
                // The abort covers the full file list, not only the current day, so files from
                // days that were already archived are handled too.
                archiver = new RejectedFileArchiver(storageRootDir, files, offlineAction);
                archiver.abort(storageDir);
                calculateStats(archiver.getStatus());
                // Reset because the jars written so far are deleted below, so nothing remains
                // archived.
                filesArchived = 0;
                
                for (File jarFile : jarFiles)
                {
                    File file = new File(jarFile.getAbsolutePath() + TakeOfflineAction.UNCOMMITTED_JAR_SUFFIX);
                    
                    // Any failed delete throws, leaving the lock held and the later jars in place.
                    if (!file.delete())
                    {
                        throw new StorageException(new ELMessage("NODEMANAGER10017", file.toString()));
                    }
                }
                
                try
                {
                    offlineAction.setStatus(TakeOfflineAction.STATUS_ABORTED, "Action aborted");
                    
                    storageDir.releaseLock();
                }
                catch (StorageException e)
                {
                    logger.warning(e.toString());
                }
                
                finished = true;
                return;
            }
        }
        
        // Commit gets every file and every jar of the run, after all days have been archived
        // without an abort.
        archiver = new RejectedFileArchiver(storageRootDir, files, offlineAction);
        archiver.commit(storageDir, jarFiles);
        calculateStats(archiver.getStatus());
        
        finished = true;
        
        RejectedStorageNode node = rejectedStorageRoot.getNode(Integer.parseInt(nodeID));
        
        if (node != null)
        {
            RejectedStorage rejStorage = node.getStorage(storage);
            
            if (rejStorage != null)
            {
                rejStorage.reset();
            } 
        }
    }
    
    
    /**
     * Adds the archiver's three counts in order; a non-numeric value stops at that key, so the
     * counts before it are kept and the rest are skipped.
     */
    private void calculateStats(ORIStruct struct)
    {
        try
        {
            filesArchived += Integer.parseInt(struct.getString("filesarchived"));
            filesUnlocked += Integer.parseInt(struct.getString("filesunlocked"));
            filesDeleted += Integer.parseInt(struct.getString("filesdeleted"));
        }
        catch (NumberFormatException e)
        { }
    }

    
    /**
     * Keys are the first eight characters of each slot, so every slot needs at least eight
     * characters. Map order is unspecified, so jars are written in no fixed day order.
     */
    private Map<String, List<OfflineFile>> analyzeFiles(List<OfflineFile> files)
    {
        Map<String, List<OfflineFile>> days = new HashMap<String, List<OfflineFile>>();
        
        for (OfflineFile file : files)
        {
            String day = file.getSlot().substring(0, 8);
            List<OfflineFile> dayList = days.get(day);
            
            if (dayList == null)
            {
                dayList = new ArrayList<OfflineFile>();
                days.put(day, dayList);
            }
            
            dayList.add(file);
        }
        
        return days;
    }
    


    // build archive file
    private File buildArchiveFile(String streamID, String nodeID, String day) throws StorageException
    {
        // Missing names fall back to UNKNOWN with a warning, so archiving still proceeds;
        // findUncommittedArchives throws instead.
        String streamName = streamNames.getProperty(streamID);
        
        if(streamName==null || streamName.length()==0) 
        {
            streamName = "UNKNOWN";
            logger.warning( ELMessage.getMessage( "NODEMANAGER10011", streamID+"")) ;
        }
        
        String nodeName = nodeNames.getProperty(nodeID);

        if(nodeName==null || nodeName.length()==0) 
        {
            nodeName = "UNKNOWN";
            logger.warning( ELMessage.getMessage( "NODEMANAGER10012", nodeID+"")) ;
        }
        
        String fileName = streamName + "_" + nodeName + "_" + day.substring(0, 8);
        
        int index = 1;
        File file = new File(offlineRootDir.getAbsolutePath(), fileName+".jar");
          
        // Probes name.jar, then name_1.jar, name_2.jar and so on, returning the first name that
        // does not exist.
        while(file.exists()) 
        {
            file = new File(offlineRootDir.getAbsolutePath(), fileName + "_" + index + ".jar");
            index++;    
        }
          
        logger.info("Archive file is '" + file.getAbsolutePath() + "'");
        
        return file;
    }

    
    // build archive file
    private File buildArchiveFile(String streamID, String nodeID, String day, String storage) throws StorageException
    {
        String streamName = streamNames.getProperty(streamID);
        
        if(streamName==null || streamName.length()==0) 
        {
            streamName = "UNKNOWN";
            logger.warning( ELMessage.getMessage( "NODEMANAGER10011", streamID+"")) ;
        }
        
        String nodeName = nodeNames.getProperty(nodeID);

        if(nodeName==null || nodeName.length()==0) 
        {
            nodeName = "UNKNOWN";
            logger.warning( ELMessage.getMessage( "NODEMANAGER10012", nodeID+"")) ;
        }
        
        // The storage appears in the name and again as an extension, so uncommitted jars of
        // different storages for the same day do not share a name.
        String fileName = streamName + "_" + nodeName + "_" + day.substring(0, 8) + "_" + storage;
        
        int index = 1;
        File file = new File(offlineRootDir.getAbsolutePath(), fileName+".jar");
          
        // Existence is checked on the .jar name, while the returned file carries the extra
        // ".<storage>" ending.
        while(file.exists()) 
        {
            file = new File(offlineRootDir.getAbsolutePath(), fileName + "_" + index + ".jar");
            index++;    
        }
        
        File finalFile = new File(file.toString() + "." + storage);
          
        logger.info("Archive file is '" + finalFile.getAbsolutePath() + "'");
        
        return finalFile;
    }

    
    private List<File> findUncommittedArchives(String streamID, String nodeID, String storage) throws InitException
    {
        String streamName = streamNames.getProperty(streamID);
        
        if(streamName==null || streamName.length()==0) 
        {
            throw new InitException(new ELMessage( "NODEMANAGER10011", streamID+""));
        }
        
        String nodeName = nodeNames.getProperty(nodeID);

        if(nodeName==null || nodeName.length()==0) 
        {
            throw new InitException(new ELMessage( "NODEMANAGER10012", nodeID+""));
        }

        List<File> jarFiles = new ArrayList<File>();
        
        String fileName = streamName + "_" + nodeName;
        
        if (offlineRootDir != null)
        {
            // Only direct entries of the offline root are examined; nothing below it is searched.
            File[] jars = offlineRootDir.listFiles();
            
            for (int i = 0; i < jars.length; i++)
            {
                // Matching covers the whole name layout, so archives of another node whose name
                // starts with this node's name are not picked up.
                if (jars[i].getName().matches(Pattern.quote(fileName) + "_\\d{8}_" + Pattern.quote(storage) + "(_\\d+)?\\.jar\\." + Pattern.quote(storage + TakeOfflineAction.UNCOMMITTED_JAR_SUFFIX)))
                {
                    jarFiles.add(jars[i]);
                }
            }
        }

        return jarFiles;
    }
    
    
    /**
     * Replaces both name tables on each call; a DBException is wrapped as a StorageException
     * carrying NODEMANAGER10013.
     */
    private void loadNames() throws StorageException
    {
        try
        {
            nodeNames = storageService.loadNodeNames(-1L);
            streamNames = storageService.loadStreamNames(-1L);
        }
        catch (DBException e)
        {
            throw new StorageException( new ELMessage( e.getMsg(), "NODEMANAGER10013" ) );
        }
    }
}
