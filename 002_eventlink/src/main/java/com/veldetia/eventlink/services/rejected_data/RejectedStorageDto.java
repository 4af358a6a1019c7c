/*
 * Describes one rejected-data storage of a node: its directory, totals for records, files and
 * bytes, the time of the last rejection, and a per-slot breakdown. It is Serializable, and through
 * the Jackson annotation it skips unknown properties when read from JSON, so extra fields from a
 * sender do not cause a failure.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.id.NodeId;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RejectedStorageDto implements Serializable {
    private String storageDir;
    /**
     * Totals are boxed Longs and may be null when not known, so callers should not unbox them
     * unchecked.
     */
    private Long recordsCount;

    private Date lastRejection;
    private NodeId nodeId;

    private Long fileCount;
    private Long bytes;
    private String storageName;
    
    /**
     * Kept as given, not copied; nothing checks that the slot totals add up to the storage totals.
     */
    private List<RejectedStorageSlotDto> slots;

    public RejectedStorageDto() {
    }

    /**
     * Sets every field except storageName and slots, which stay null until their setters run.
     */
    public RejectedStorageDto(String storageDir, Long recordsCount, Date lastRejection, NodeId nodeId, Long fileCount, Long bytes) {
        this.storageDir = storageDir;
        this.recordsCount = recordsCount;
        this.lastRejection = lastRejection;
        this.nodeId = nodeId;
        this.fileCount = fileCount;
        this.bytes = bytes;
    }

    public String getStorageDir() {
        return storageDir;
    }

    public void setStorageDir(String storageDir) {
        this.storageDir = storageDir;
    }

    public Long getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(Long recordsCount) {
        this.recordsCount = recordsCount;
    }

    public Date getLastRejection() {
        return lastRejection;
    }

    public void setLastRejection(Date lastRejection) {
        this.lastRejection = lastRejection;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    public List<RejectedStorageSlotDto> getSlots() {
        return slots;
    }

    public void setSlots(List<RejectedStorageSlotDto> slots) {
        this.slots = slots;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }
    
}
