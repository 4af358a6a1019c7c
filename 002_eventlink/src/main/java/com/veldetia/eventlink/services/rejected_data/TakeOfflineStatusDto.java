/*
 * Holds a progress snapshot of a take-offline operation. It covers capacity, used and free figures
 * for both storage and offline space, and counts of total, archived, deleted and unlocked files.
 * It also has the current file, a message, a status string and the time of the last status change.
 * No figure is derived from another here: keeping free, used and capacity in agreement is the job
 * of whoever fills the object. Jackson ignores unknown JSON properties when reading it.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TakeOfflineStatusDto {
    /**
     * The long counters start at 0, so a field that was never set reads the same as a real zero.
     */
    private long offlineFree;
    private long offlineCapacity;
    private long storageFree;
    private long filesDeleted;
    private long offlineUsed;
    private long storageUsed;
    private long totalFiles;
    private long filesArchived;
    private String currentFile;
    private long filesUnlocked;
    private long storageCapacity;
    private String message;
    /**
     * Free text: this class enforces no set of allowed status values.
     */
    private String status;
    private long lastStatusChangeTimestamp;
    /**
     * Starts as an empty list, so getTargetFiles returns a list rather than null until
     * setTargetFiles replaces it.
     */
    private List<String> targetFiles=new ArrayList<String>();
    
    public TakeOfflineStatusDto() {
    }

    public long getOfflineFree() {
        return offlineFree;
    }

    public void setOfflineFree(long offlinefree) {
        this.offlineFree = offlinefree;
    }

    public long getOfflineCapacity() {
        return offlineCapacity;
    }

    public void setOfflineCapacity(long offlinecapacity) {
        this.offlineCapacity = offlinecapacity;
    }

    public long getStorageFree() {
        return storageFree;
    }

    /**
     * @param storagefree the storagefree to set
     */
    public void setStorageFree(long storagefree) {
        this.storageFree = storagefree;
    }

    public long getFilesDeleted() {
        return filesDeleted;
    }

    public void setFilesDeleted(long filesdeleted) {
        this.filesDeleted = filesdeleted;
    }

    public long getOfflineUsed() {
        return offlineUsed;
    }

    public void setOfflineUsed(long offlineused) {
        this.offlineUsed = offlineused;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(long storageused) {
        this.storageUsed = storageused;
    }

    public long getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(long totalfiles) {
        this.totalFiles = totalfiles;
    }

    public long getFilesArchived() {
        return filesArchived;
    }

    public void setFilesArchived(long filesarchived) {
        this.filesArchived = filesarchived;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(String currentfile) {
        this.currentFile = currentfile;
    }

    public long getFilesUnlocked() {
        return filesUnlocked;
    }

    public void setFilesUnlocked(long filesunlocked) {
        this.filesUnlocked = filesunlocked;
    }

    public long getStorageCapacity() {
        return storageCapacity;
    }

    public void setStorageCapacity(long storagecapacity) {
        this.storageCapacity = storagecapacity;
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so callers can add target files to it in place.
     */
    public List<String> getTargetFiles() {
        return targetFiles;
    }

    /**
     * Stores the passed reference as is. Later changes to that list by the caller are visible
     * here, and a null argument makes getTargetFiles return null.
     */
    public void setTargetFiles(List<String> files) {
        this.targetFiles = files;
    }


    public long getLastStatusChangeTimestamp() {
        return lastStatusChangeTimestamp;
    }

    public void setLastStatusChangeTimestamp(long lastStatusChangeTimestamp) {
        this.lastStatusChangeTimestamp = lastStatusChangeTimestamp;
    }
}
