package com.veldetia.eventlink.core.nodemanager.correction;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.storage.OfflineFile;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedFileSearcher;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageExporter;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;
import com.veldetia.eventlink.core.nodemanager.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a list of files based on the search criteria that is
 * presented in the command line during correction request.
 *
 */
public class CorrectionFiles {

    /**
     * Logger object 
     */
    private static final Logger logger = Logger.getLogger(CorrectionFiles.class.getName());

    /**
     * Storage object where are stored the rejected files
     */
    private RejectedStorageRoot storages;

    /**
     * RejectedFileSearcher object, does the searching of the files
     */
    private RejectedFileSearcher rejectedFileSearcher;

    /**
     * Root of the storage
     */
    private File storageRoot;

    /**
     * Root of the offline
     */
    private File offlineRoot;

    /**
     * Unique id for the stream
     */
    private long streamId;

    /**
     * Unique id for the DFP Node
     */
    private long nodeId;

    /**
     * Name of the storage
     */
    private String storage;

    /**
     * All the time slots for correction
     */
    private List<String> timeSlots = null;

    /**
     * Specified files for correction
     */
    private List<String> files = null;

    /**
     * Total amount of files for correction
     */
    private long totalFiles = 0;

    /**
     * Total amount of proceeced files to storage
     */
    private long filesCommitted = 0;

    /**
     * Total amount of unlocked files
     */
    private long filesUnlocked = 0;

    /**
     * Processing file
     */
    private String fileProcessing;

    /**
     * Current slot
     */
    private String currentSlot;

    /**
     * Full list of all the files which need corrections
     */
    private List<OfflineFile> filesToBeCorrected = null;

    /**
     * Current File in the filesToBeCorrected -list
     */
    private int currentFile = 0;

    /**
     * Directory where the files are copied
     */
    private File baseDirectory;

    /**
     * Is this run a recovery after a crash
     */
    private boolean crashRecovery = false;

    /**
     * Make offline backup if true
     */
    private boolean makeBackups = true;

    /**
     * Start time for correction
     */
    private long startSlotTime = -1;

    /**
     * End time for correction
     */
    private long endSlotTime = -1;

    /**
     * Constructor
     * 
     * @param storages          Storage object where are stored the rejected files
     * @param offlineRoot       Root of the offline
     * @param streamId          Unique id for the stream
     * @param nodeId            Unique id for the DFP Node
     * @param storage           Name of the storage
     */
    public CorrectionFiles(RejectedStorageRoot storages, File offlineRoot, long streamId, long nodeId, String storage) {
        this.storages = storages;

        this.streamId = streamId;
        this.nodeId = nodeId;
        this.storage = storage;

        this.offlineRoot = offlineRoot;
        // The storage root is the parent of the node's own directory; the results directory is
        // placed under it.
        storageRoot = storages.getNode(nodeId).getDir().getParentFile();

        // Results go under correction/results/<nodeId>_<storage>, e.g. node 12 with storage "main"
        // gives correction/results/12_main.
        baseDirectory = new File(storageRoot, "correction/results/" + Long.toString(nodeId) + "_"
                + storage);

    }
    
    /**
     * Constructor
     * 
     * @param storages
     * @param offlineRoot
     * @param streamId
     * @param nodeId
     * @param storage
     * @param startSlotTime
     * @param endSlotTime
     */
    public CorrectionFiles(RejectedStorageRoot storages, File offlineRoot, long streamId, long nodeId, String storage,long startSlotTime,long endSlotTime) {
        this.storages = storages;

        this.streamId = streamId;
        this.nodeId = nodeId;
        this.storage = storage;

        this.offlineRoot = offlineRoot;
        this.startSlotTime = startSlotTime;
        this.endSlotTime =  endSlotTime;
        
        storageRoot = storages.getNode(nodeId).getDir().getParentFile();

        baseDirectory = new File(storageRoot, "correction/results/" + Long.toString(nodeId) + "_"
                + storage);

    }

    /**
     * Constructor
     * 
     * @param storages          Storage object where are stored the rejected files
     * @param offlineRoot       Root of the offline
     * @param streamId          Unique id for the stream
     * @param nodeId            Unique id for the DFP Node
     * @param storage           Name of the storage
     * @param timeSlots         All the time slots for correction
     */
    public CorrectionFiles(RejectedStorageRoot storages, File offlineRoot, long streamId, long nodeId, String storage, List<String> timeSlots) {
        this(storages, offlineRoot, streamId, nodeId, storage);

        // Setting slots switches createList() from a whole-storage search to a slot search.
        this.timeSlots = timeSlots;

    }

    /**
     * Constructor
     * 
     * @param storages              Storage object where are stored the rejected files
     * @param offlineRoot           Root of the offline
     * @param streamId              Unique id for the stream
     * @param nodeId                Unique id for the DFP Node
     * @param storage               Name of the storage
     * @param timeSlots             All the time slots for correction
     * @param files                 Specified files for correction
     */
    public CorrectionFiles(RejectedStorageRoot storages, File offlineRoot, long streamId, long nodeId, String storage, List<String> timeSlots,
            List<String> files) {
        this(storages, offlineRoot, streamId, nodeId, storage, timeSlots);

        this.files = files;

    }

    /**
     * Sets the RejectedFileSearcher to be used by CorrectionFiles.
     * @param rejectedFileSearcher
     */
    public void setRejectedFileSearcher(RejectedFileSearcher rejectedFileSearcher) {
        this.rejectedFileSearcher = rejectedFileSearcher;
    }

    /**
     * Create a list of files to correct. The file list is dependent 
     * from the paramaeters set in the command line.
     * 
     * @param crashRecovery      Whether this run is a recovery after a crash
     */
    public void createList(boolean crashRecovery) {
        this.crashRecovery = crashRecovery;

        StringBuilder msg = new StringBuilder();
        msg.append("Starting to create filelist for node (");
        msg.append(nodeId);
        msg.append("), storage (");
        msg.append(storage);
        msg.append(")");
        logger.log(Level.FINEST, msg.toString());

        String streamId = Long.toString(this.streamId);
        String nodeId = Long.toString(this.nodeId);

        if (crashRecovery) {
            // Crash recovery ignores both time slots and named files; it picks up whatever is
            // still locked for this stream, node and storage.
            filesToBeCorrected = rejectedFileSearcher.searchLocked(Long.toString(this.streamId), Long.toString(this.nodeId), storage);
        } else if (timeSlots == null) {
            // Without explicit slots the whole storage is searched, bounded by startSlotTime and
            // endSlotTime, which stay -1 unless the seven-argument constructor was used.
            filesToBeCorrected = rejectedFileSearcher.searchStorage(streamId, nodeId, storage, startSlotTime, endSlotTime);
        } else if (files == null) {
            // Named files are used only when slots are also given; the constructors can only set
            // files together with timeSlots.
            filesToBeCorrected = rejectedFileSearcher.searchSlots(streamId, nodeId, storage, timeSlots);
        } else {
            filesToBeCorrected = rejectedFileSearcher.searchFiles(streamId, nodeId, storage, timeSlots, files);
        }

        totalFiles = filesToBeCorrected.size();

        msg.setLength(0);
        msg.append("Found ");
        msg.append(totalFiles);
        msg.append(" files to be corrected");
        logger.log(Level.FINEST, msg.toString());

        // When no slots were given, every entry of the storage directory becomes a slot, so that
        // createDirectories() later builds a result and backup directory for each one. A storage
        // directory that is missing or unreadable gives an empty list.
        if (timeSlots == null) {
            File storageDir = storages.getDir(this.nodeId, storage).getDir();
            File[] slotFiles = storageDir.listFiles();
            timeSlots = new ArrayList<String>();

            if (slotFiles != null && slotFiles.length > 0) {
                for (int i = 0; i < slotFiles.length; i++) {
                    timeSlots.add(slotFiles[i].getName());
                }
            }
        }

    }

    /**
     * Creates directories for the correction base directory and corresponding time slots
     * 
     * @throws CorrectionException
     */
    public void createDirectories() throws CorrectionException {
        StringBuilder msg = new StringBuilder();

        if (storageRoot != null && storageRoot.canWrite()) {

            // A failure here is only logged; the canWrite() check below then rejects an offline
            // root that is still missing.
            if (offlineRoot != null && !offlineRoot.exists() && !offlineRoot.mkdir()) {
                msg.append("Unable to create directory for correction backups: ");
                msg.append(offlineRoot.toString());
                logger.log(Level.WARNING, msg.toString());
            }

            if (offlineRoot != null && offlineRoot.canWrite()) {

                /* Base direcotry */
                if (!baseDirectory.exists()) {
                    msg.setLength(0);
                    msg.append("Creating base directory: ");
                    msg.append(baseDirectory.toString());
                    logger.log(Level.FINEST, msg.toString());

                    if (!baseDirectory.mkdirs()) {
                        msg.setLength(0);
                        msg.append("Unable to create directory: ");
                        msg.append(baseDirectory.toString());
                        logger.log(Level.WARNING, msg.toString());
                        throw new CorrectionException(new ELMessage("NODEMANAGER11002", baseDirectory.toString()));
                    }
                }

                Object[] slots = timeSlots.toArray();

                /* Slot directories */
                for (int i = 0; i < slots.length; i++) {
                    msg.setLength(0);
                    msg.append("Creating slot directory: ");
                    msg.append(baseDirectory.toString());
                    msg.append("/");
                    msg.append((String) slots[i]);
                    logger.log(Level.FINEST, msg.toString());

                    // mkdir() returns false for a directory that already exists, so the exists()
                    // check keeps a rerun from failing. Creation failure is fatal only when the
                    // directory is still missing afterwards.
                    if (!(new File(baseDirectory, (String) slots[i])).mkdir() && !(new File(baseDirectory, (String) slots[i])).exists()) {
                        msg.setLength(0);
                        msg.append("Unable to create directory: ");
                        msg.append(baseDirectory.toString());
                        msg.append("/");
                        msg.append((String) slots[i]);
                        logger.log(Level.WARNING, msg.toString());
                        throw new CorrectionException(new ELMessage("NODEMANAGER11002", baseDirectory.toString() + "/"
                                + (String) slots[i]));
                    }

                    if (makeBackups) {
                        msg.setLength(0);
                        msg.append("Creating slot directory for backup: ");
                        msg.append(offlineRoot.toString());
                        msg.append("/");
                        msg.append((String) slots[i]);
                        logger.log(Level.FINEST, msg.toString());

                        if (!(new File(offlineRoot, (String) slots[i])).mkdir() && !(new File(offlineRoot, (String) slots[i])).exists()) {
                            msg.setLength(0);
                            msg.append("Unable to create directory: ");
                            msg.append(offlineRoot.toString());
                            msg.append("/");
                            msg.append((String) slots[i]);
                            logger.log(Level.WARNING, msg.toString());
                            throw new CorrectionException(new ELMessage("NODEMANAGER11002", offlineRoot.toString() + "/"
                                    + (String) slots[i]));
                        }
                    }

                }

                // Backups run after all slot directories exist, because makeBackup() writes into
                // offlineRoot/<slot>.
                if (makeBackups) {
                    makeBackup();
                }

            } else {
                logger.log(Level.WARNING, "Offline root directory does not exist or it can't be modified.");
                throw new CorrectionException(new ELMessage("NODEMANAGER11001", Long.toString(nodeId)));

            }
        } else {
            logger.log(Level.WARNING, "Storage root directory does not exist or it can't be modified.");
            throw new CorrectionException(new ELMessage("NODEMANAGER11001", Long.toString(nodeId)));

        }
    }

    /**
     * Get the next file for correction
     * 
     * @return next file, or null when all files have been returned
     */
    public File getNextFile() {
        File toBeReturned = null;

        try {
            // The end of the list is detected by the IndexOutOfBoundsException from get(), not by
            // a size check. Calling this before createList() throws NullPointerException, which is
            // not caught here.
            toBeReturned = filesToBeCorrected.get(currentFile).getFile();

            String tempFileName = toBeReturned.toString();

            currentSlot = toBeReturned.getParentFile().getName();
            // The part between the first "{" and the first "}" of the full path becomes the name
            // shown in the status. A path without both braces makes substring throw
            // StringIndexOutOfBoundsException, which is caught below as the end-of-list signal, so
            // such a file ends iteration early.
            fileProcessing = tempFileName.substring(tempFileName.indexOf("{") + 1, tempFileName.indexOf("}"));

            // Advanced only after the name is parsed, so a failed parse leaves the index unchanged
            // and later calls keep returning null.
            currentFile++;

        } catch (IndexOutOfBoundsException iobe) {
            /*first IndexOutOfBoundsException means that all files are read from list*/
            toBeReturned = null;
        }

        return toBeReturned;
    }

    /**
     * Moves corrected file to results directory
     * 
     * @throws CorrectionException
     */
    public void moveCorrectedFile(File corrected, File original) throws CorrectionException {

        // The result keeps the slot directory name and the file name of the original, which is
        // where moveResults() later looks for it.
        File destFile = new File(baseDirectory, original.getParentFile().getName() + "/" + original.getName());

        StringBuilder msg = new StringBuilder();
        msg.append("Moving corrected file: ");
        msg.append(corrected.toString());
        msg.append(" to: ");
        msg.append(destFile.toString());
        logger.log(Level.FINEST, msg.toString());

        FileChannel source = null;
        FileChannel destination = null;

        try {
            if (!destFile.exists()) {
                // FileOutputStream would create the file anyway; an existing destination is
                // truncated and overwritten.
                destFile.createNewFile();
            }

            source = (new FileInputStream(corrected)).getChannel();
            destination = (new FileOutputStream(destFile)).getChannel();

            if (destination != null && source != null) {
                // A single transferFrom call may move fewer than size() bytes, and the return
                // value is not checked.
                destination.transferFrom(source, 0, source.size());
            }

            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

            // The source is removed only after both channels are closed. Failing to delete it is
            // treated as an error, so the move is never reported as successful while the source
            // remains.
            if (!corrected.delete()) {
                msg.setLength(0);
                msg.append("Unable to delete file: ");
                msg.append(corrected.toString());
                logger.log(Level.WARNING, msg.toString());
                throw new CorrectionException(new ELMessage("NODEMANAGER11003", corrected.toString()));
            }
        } catch (IOException ioe) {
            msg.setLength(0);
            msg.append("Corrected file moving failed: ");
            msg.append(ioe.toString());
            logger.log(Level.WARNING, msg.toString());
            throw new CorrectionException(new ELMessage("NODEMANAGER11005", corrected.toString()));

        } finally {
            try {
                if (source != null) {
                    source.close();
                }

                if (destination != null) {
                    destination.close();
                }

            } catch (IOException ioe) {
                msg.setLength(0);
                msg.append("File closing failed: ");
                msg.append(ioe.toString());
                logger.log(Level.WARNING, msg.toString());
            }
        }
    }

    /**
     * Return corrected file for a given slot and file ID
     * @param slot      Time slot (name of slot dir)
     * @param id        Correction stamp
     * @param offset    Offset of the corrected file
     * @param length    Lenght of the corrected file
     * @param temporaryDir    Directory where correced file is copied for ORI
     * @return
     * @throws CorrectionException  Getting corrected file failed.
     */
    public File getCorrectedFile(String slot, String id, String offset, String length, File temporaryDir) throws CorrectionException {
        File slotDirectory = new File(baseDirectory, slot);

        StringBuilder msg = new StringBuilder();
        msg.append("Looking corrected file with id (");
        msg.append(id);
        msg.append(") from directory: ");
        msg.append(slotDirectory.toString());

        logger.log(Level.FINEST, msg.toString());

        File[] files = slotDirectory.listFiles();

        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {
                // The first entry in directory-listing order whose name begins with the id is
                // used, so one id that is a prefix of another can match the wrong file.
                if (files[i].getName().startsWith(id)) {

                    msg.setLength(0);
                    msg.append("Exporting corrected file: ");
                    msg.append(files[i]);
                    logger.log(Level.FINEST, msg.toString());
                    RejectedStorageExporter exporter = new RejectedStorageExporter(files[i]);

                    Date date = new Date();
                    // The millisecond timestamp makes the name unique only between calls made at
                    // different milliseconds.
                    File tempFile = new File(temporaryDir, "temporaryCorrectedFile_" + date.getTime());

                    try {
                        // Only the offset..length range of the stored file is exported into the
                        // temporary file.
                        exporter.export(tempFile, Long.parseLong(offset), Long.parseLong(length));
                    } catch (NumberFormatException numberEx) {
                        logger.log(Level.WARNING, "ORI Server offset or length is not number");
                        throw new CorrectionException();
                    } catch (StorageException storageEx) {
                        msg.setLength(0);
                        msg.append("ORI Server file not found: ");
                        msg.append(files[i]);
                        logger.log(Level.WARNING, msg.toString());
                        throw new CorrectionException();
                    }

                    msg.setLength(0);
                    msg.append("Returning corrected file: ");
                    msg.append(files[i]);
                    logger.log(Level.FINEST, msg.toString());

                    return tempFile;
                }
            }

        }

        logger.log(Level.WARNING, "Corrected file with id (" + id + ") not found from directory: " + slotDirectory.toString());
        throw new CorrectionException();

    }

    /**
     * Deletes backed up files and results and unlocks selected files in storage
     */
    public synchronized void abort() throws CorrectionException {
        // The order is backups, then results, then unlocking, so files are unlocked only after the
        // correction data is gone. An exception from deleteResults() leaves the files locked.
        this.deleteBackup();
        this.deleteResults();
        this.unlockFiles();
    }

    /**
     * Moves corrected files to storage, deletes results and unlocks processed files
     */
    public void commit() throws CorrectionException {

        // Results must be copied over the originals before the results directory is deleted;
        // reversing the first two steps would lose the corrections.
        this.moveResults();
        this.deleteResults();
        this.unlockFiles();
    }

    /**
     * Return status of the correction request
     * @return status ORIStruct from ORIServer
     */
    public ORIStruct getStatus() {
        ORIStruct struct = new ORIStruct();

        // The entry is null until getNextFile() or unlockFiles() has set it.
        struct.setString("currentfile", fileProcessing);
        struct.setString("currentslot", currentSlot);
        struct.setString("filescommitted", Long.toString(filesCommitted));
        struct.setString("filesunlocked", Long.toString(filesUnlocked));
        struct.setString("filestotal", Long.toString(totalFiles));

        return struct;
    }

    /**
     * Copies all the files in list to offline directory.
     * 
     */
    private void makeBackup() {

        for (int i = 0; i < filesToBeCorrected.size(); i++) {
            OfflineFile offlineFile = filesToBeCorrected.get(i);
            File file = offlineFile.getFile();

            // Backup names drop everything from the last "_locked" onward, e.g. "a{x}_locked"
            // becomes "a{x}". A name without "_locked" gives lastIndexOf -1, and substring then
            // throws StringIndexOutOfBoundsException, which the IOException handler does not
            // catch.
            String newFileName = file.getName().substring(0, file.getName().lastIndexOf("_locked"));
            // The target slot directory has to exist already; createDirectories() creates it
            // before calling this method.
            File targetFile = new File(offlineRoot, file.getParentFile().getName() + "/" + newFileName);

            FileInputStream fis = null;
            FileOutputStream fos = null;
            StringBuilder msg = new StringBuilder();
            msg.append("Making backup of file: ");
            msg.append(file);
            msg.append(" to: ");
            msg.append(targetFile);
            logger.log(Level.FINEST, msg.toString());
            try {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(targetFile);

                byte[] buf = new byte[1024];
                int j = 0;
                while ((j = fis.read(buf)) != -1) {
                    fos.write(buf, 0, j);
                }
                buf = null;

            } catch (IOException ioe) {
                msg.setLength(0);
                msg.append("File backup failed: ");
                msg.append(ioe.toString());
                logger.log(Level.WARNING, msg.toString());
            } finally {

                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }

                try {
                    if (fos != null) {
                        fos.close();
                    }

                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Unlocks the selected files for correction
     */
    private void unlockFiles() {
        for (int i = 0; i < filesToBeCorrected.size(); i++) {
            OfflineFile offlineFile = filesToBeCorrected.get(i);

            // After an abort or commit, the status shows the full path of the last unlocked file
            // rather than the braces-extracted name.
            fileProcessing = offlineFile.getFile().toString();
            offlineFile.unlock();
            filesUnlocked++;

        }
    }

    /**
     * Deletes backup files and directories.
     * 
     */
    private void deleteBackup() {

        File[] slots = offlineRoot.listFiles();

        if (slots != null && slots.length > 0) {

            for (int i = 0; i < slots.length; i++) {

                // Hidden entries are skipped when emptying slot directories, but the delete()
                // below is still attempted on them and on any plain file, and fails for non-empty
                // directories.
                if (!slots[i].getName().startsWith(".") && slots[i].isDirectory()) {
                    File[] files = slots[i].listFiles();

                    // listFiles() can return null for an unreadable directory, which would throw
                    // NullPointerException here.
                    for (int j = 0; j < files.length; j++) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("Deleteing backup file: '");
                        msg.append(files[j]);
                        msg.append("'");
                        logger.log(Level.FINEST, msg.toString());
                        files[j].delete();

                    }

                }

                slots[i].delete();

            }
        }
        // Succeeds only when every entry was removed; a failure is silently ignored.
        offlineRoot.delete();
    }

    /**
     * Moves corrected files from result to storage.
     * 
     * @throws CorrectionException  Exception occurred in moving corrected files.
     */
    private void moveResults() throws CorrectionException {

        StringBuilder msg = new StringBuilder();
        msg.append("Replacing original (");
        msg.append(filesToBeCorrected.size());
        msg.append(") files with corrected");

        logger.log(Level.FINEST, msg.toString());

        for (int j = 0; j < filesToBeCorrected.size(); j++) {
            File original = filesToBeCorrected.get(j).getFile();
            String slot = original.getParentFile().getName();
            File corrected = new File(baseDirectory, slot + "/" + original.getName());
            FileInputStream fis = null;
            FileOutputStream fos = null;

            currentSlot = slot;

            msg.setLength(0);
            msg.append("Moving corrected file: ");
            msg.append(corrected);
            msg.append(" to: ");
            msg.append(original);
            logger.log(Level.FINEST, msg.toString());
            try {

                fis = new FileInputStream(corrected);
                // Opening the original with FileOutputStream truncates it before the copy begins.
                fos = new FileOutputStream(original);

                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }

                // The result file is deleted only after its bytes have been written over the
                // original, so a failure before this point leaves the corrected copy in place for
                // a retry.
                if (!corrected.delete()) {
                    msg.setLength(0);
                    msg.append("Unable to delete file: ");
                    msg.append(corrected);
                    logger.log(Level.WARNING, msg.toString());
                    throw new CorrectionException(new ELMessage("NODEMANAGER11003", corrected.toString()));
                }

                buf = null;

            } catch (IOException ioe) {
                msg.setLength(0);
                msg.append("Corrected file moving failed: ");
                msg.append(ioe.toString());
                logger.log(Level.WARNING, msg.toString());
                // During crash recovery a failed copy is logged and skipped so the remaining files
                // are still restored. The file is then counted as committed anyway.
                if (!crashRecovery) {
                    throw new CorrectionException(new ELMessage("NODEMANAGER11005", corrected.toString()));
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioe) {
                }
            }
            // Counts every attempted file, including ones whose copy failed during crash recovery.
            filesCommitted++;

        }
    }

    /**
     * Deletes result direcotry recursively.
     * 
     */
    private void deleteResults() throws CorrectionException {
        // Deleted through an absolute path, so the result does not depend on the current working
        // directory.
        File baseFile = new File(baseDirectory.getAbsolutePath());
        deletefile(baseFile);
    }

    /**
     * 
     *  Deletes the whole structure recursively
     * @param fileName           File or directory to be deleted
     * @throws CorrectionException 
     */
    private void deletefile(File fileName) throws CorrectionException {

        // Children are deleted first because File.delete() fails on a non-empty directory.
        if (fileName.isDirectory()) {
            File[] files = fileName.listFiles();
            // listFiles() returns null if the directory cannot be read, which makes this loop
            // throw NullPointerException.
            for (File file : files)
                deletefile(file);
        }

        /*
         * for each directory and file in reverse ordering, delete it 
         */
        if (!fileName.delete()) {
            StringBuilder msg = new StringBuilder();
            msg.setLength(0);
            msg.append("Unable to delete file: ");
            msg.append(fileName.toString());
            logger.log(Level.SEVERE, msg.toString());
            // During crash recovery a leftover file or directory is only logged, so cleanup
            // carries on. A missing results directory also lands here, because delete() returns
            // false for a path that does not exist.
            if (!crashRecovery) {
                throw new CorrectionException(new ELMessage("NODEMANAGER11003", fileName.toString()));
            }
        }

    }

}
