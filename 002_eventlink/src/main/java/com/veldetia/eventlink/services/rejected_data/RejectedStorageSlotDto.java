/*
 * Describes one time slot of rejected-data storage: its record, file and byte totals, the slot
 * time and its text form, plus a directory, the last rejection time and a list of files. The
 * Jackson annotation marks slotDir, lastRejection and files as ignored, so those three are neither
 * written to nor read from JSON. They travel only when the object is used directly or through Java
 * serialization.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true, value = {"slotDir", "lastRejection", "files"})
public class RejectedStorageSlotDto implements Serializable {

    private Long recordsCount;

    private Date lastRejection;
    private String slotDir;

    // timeSlot and timeSlotStr are set independently and nothing derives one from the other, so a
    // caller changing one must also set the other to keep them matching.
    private Date timeSlot;
    private String timeSlotStr;
    private Long fileCount;
    private Long bytes;

    private List<RejectedStorageFileDto> files;

    public RejectedStorageSlotDto() {
    }

    // The argument order puts lastRejection before timeSlot, then slotDir, which differs from the
    // field order; timeSlotStr and files are not set here.
    public RejectedStorageSlotDto(Long recordsCount, Date lastRejection, Date timeSlot, String slotDir, Long fileCount, Long bytes) {
        this.recordsCount = recordsCount;
        this.lastRejection = lastRejection;
        this.timeSlot = timeSlot;
        this.slotDir = slotDir;
        this.fileCount = fileCount;
        this.bytes = bytes;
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

    public String getSlotDir() {
        return slotDir;
    }

    public void setSlotDir(String slotDir) {
        this.slotDir = slotDir;
    }

    public Date getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(Date timeSlot) {
        this.timeSlot = timeSlot;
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

    public List<RejectedStorageFileDto> getFiles() {
        return files;
    }

    public void setFiles(List<RejectedStorageFileDto> files) {
        this.files = files;
    }

    public String getTimeSlotStr() {
        return timeSlotStr;
    }

    public void setTimeSlotStr(String timeSlotStr) {
        this.timeSlotStr = timeSlotStr;
    }
}
