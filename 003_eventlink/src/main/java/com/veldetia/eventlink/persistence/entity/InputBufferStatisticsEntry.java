/*
 * Maps rows of EL_V_INPUT_BUFFER_STATISTICS, giving file and byte counts for one stream on one
 * node version. The embedded InputBufferStatisticsEntryPK pairs those two ids as the key. Counts
 * can be changed through setters. The name, date and version columns have no setters, so they hold
 * values only on instances loaded from the database.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "EL_V_INPUT_BUFFER_STATISTICS")
public class InputBufferStatisticsEntry extends AbstractEntity {

    /**
     * Composite key of stream id and node version id; getEntityId hands back this same object.
     */
    @EmbeddedId
    private InputBufferStatisticsEntryPK id;

    @Column(nullable = false, precision = 20, name = "BYTES")
    private long bytes;

    @Column(nullable = false, precision = 7, name = "FILES")
    private long files;

    /**
     * Kept as a boxed Long, so it can be null, while bytes and files are primitives on non-null
     * columns.
     */
    @Column(precision = 10, name = "RECORDS")
    private Long records;

    /**
     * streamName through streamVersion are never assigned by the public constructor, so on a newly
     * built entry they stay null or 0.
     */
    @Column(name = "STREAMNAME")
    private String streamName;

    @Column(name = "NODENAME")
    private String nodeName;

    @Column(name = "OLDESTFILESYSTEM")
    private Date oldestFile;

    @Column(name = "STREAMVERSIONID")
    private long streamVersionId;

    @Column(name = "STREAMVERSION")
    private long streamVersion;


    /**
     * Protected no-argument constructor that the persistence provider uses to build loaded
     * instances.
     */
    protected InputBufferStatisticsEntry() {
        // for Hibernate
    }

    /**
     * Fills only the key and the two counts; records stays null until setRecords is called.
     */
    public InputBufferStatisticsEntry(StreamId streamId, NodeVersionId nodeVersionId,long files, long bytes) {
        this.id = new InputBufferStatisticsEntryPK(streamId, nodeVersionId);
        this.files = files;
        this.bytes = bytes;


    }

    public InputBufferStatisticsEntryPK getId() {
        return id;
    }


    public long getBytes() {
        return bytes;
    }

    public void setBytes(long byteCount) {
        this.bytes = byteCount;
    }

    public long getFiles() {
        return files;
    }

    public void setFiles(long fileCount) {
        this.files = fileCount;
    }

    public Long getRecords() {
        return records;
    }

    public void setRecords(Long recordCount) {
        this.records = recordCount;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public Date getOldestFile() {
        return oldestFile;
    }

    /**
     * Wraps the raw long in a new StreamVersionId on each call, which holds 0 if the column was
     * never loaded.
     */
    public StreamVersionId getStreamVersionId() {
        return new StreamVersionId(streamVersionId);
    }

    public long getStreamVersion() {
        return streamVersion;
    }

    @Override
    protected Serializable getEntityId() {
        return this.id;
    }




}
