/*
 * Describes one file in rejected-data storage: a name and an id, counts of cycles, records and
 * bytes, and two timestamps. It is Serializable and skips unknown JSON properties when reading, so
 * payloads with more fields still map onto it.
 */
package com.veldetia.eventlink.services.rejected_data;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RejectedStorageFileDto implements Serializable {

    /**
     * All counts are boxed Longs and can be null when not supplied.
     */
    private Long cycles;
    private Long recordsCount;
    private String fileName;

    private String id;
    private Date fileModificationTimestamp;
    private Long bytes;

    private Date timestamp;

    public RejectedStorageFileDto() {
    }

    /**
     * Takes seven values in the order cycles, recordsCount, fileName, id, then two Dates, then
     * bytes. Bytes comes last even though its field is declared before timestamp, so argument
     * order needs care.
     */
    public RejectedStorageFileDto(Long cycles, Long recordsCount, String fileName, String id, Date epoch, Date timestamp, Long bytes) {
        this.cycles = cycles;
        this.recordsCount = recordsCount;
        this.fileName = fileName;
        this.id = id;
        this.fileModificationTimestamp = timestamp;
        this.timestamp = epoch;
        this.bytes = bytes;
    }

    public Long getCycles() {
        return cycles;
    }

    public void setCycles(Long cycles) {
        this.cycles = cycles;
    }

    public Long getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(Long recordsCount) {
        this.recordsCount = recordsCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getFileModificationTimestamp() {
        return fileModificationTimestamp;
    }

    public void setFileModificationTimestamp(Date fileModificationTimestamp) {
        this.fileModificationTimestamp = fileModificationTimestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

}
