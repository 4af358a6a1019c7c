/*
 * Maps EL_V_LATEST_BUFFER_STATISTICS, one row of file, byte and record counts per stream buffer at
 * a given time. It also holds local and system timestamps with their time zone offsets. The key is
 * a BufferStatisticsEntryPK built from a StreamBuffer and a time. The link, copy number and
 * writing node getters read through that key. Unlike the other entities shown, it does not extend
 * AbstractEntity.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "EL_V_LATEST_BUFFER_STATISTICS")
public class LatestBufferStatisticsEntry {

    /**
     * Composite key. The three link and node getters below delegate to it, so they throw
     * NullPointerException if it is null.
     */
    @EmbeddedId
    private BufferStatisticsEntryPK id;

    @Column(nullable = false, precision = 20, name = "BYTES")
    private long byteCount;

    @Column(nullable = false, precision = 7, name = "FILES")
    private long fileCount;

    @Column(precision = 10, name = "RECORDS")
    private Long recordCount;

    /**
     * The timestamp columns pair with the Tz offset columns beside them. Both sides are stored
     * separately, so a caller must set each timestamp together with its offset.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date timeLocal;

    @Column(nullable = false, precision = 4, name = "TIMELOCALTZ")
    private long timeLocalTzOffset;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date timeSystem;

    @Column(nullable = false, precision = 4, name = "TIMESYSTEMTZ")
    private long timeSystemTzOffset;

    /**
     * The five join columns are marked insertable and updatable false. The link to StreamBuffer is
     * therefore only read from the key columns, and setStreamBuffer never changes what is written.
     * Lazy fetch loads the buffer on first access.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name="streamId", referencedColumnName="streamId", insertable=false, updatable=false),
        @JoinColumn(name="host", referencedColumnName="host", insertable=false, updatable=false),
        @JoinColumn(name="linkName", referencedColumnName="linkName", insertable=false, updatable=false),
        @JoinColumn(name="writingNodeId", referencedColumnName="writingNodeId", insertable=false, updatable=false),
        @JoinColumn(name="linkCopyNumber", referencedColumnName="linkCopyNumber", insertable=false, updatable=false)
    })
    private StreamBuffer streamBuffer;


    protected LatestBufferStatisticsEntry() {
        // for Hibernate
    }

    /**
     * Builds the key from the buffer and entryTimeGmt but does not assign the streamBuffer field.
     * The time fields, offsets and record count keep their defaults (null or 0) until their
     * setters are called.
     */
    public LatestBufferStatisticsEntry(StreamBuffer buffer, long files, long bytes, Date entryTimeGmt) {
        this.id = new BufferStatisticsEntryPK(buffer, entryTimeGmt);
        this.fileCount = files;
        this.byteCount = bytes;


    }

    public BufferStatisticsEntryPK getId() {
        return id;
    }


    public long getByteCount() {
        return byteCount;
    }

    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }

    public long getFileCount() {
        return fileCount;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public Long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Long recordCount) {
        this.recordCount = recordCount;
    }

    public Date getTimeLocal() {
        return timeLocal;
    }

    public void setTimeLocal(Date timeLocal) {
        this.timeLocal = timeLocal;
    }

    public long getTimeLocalTzOffset() {
        return timeLocalTzOffset;
    }

    public void setTimeLocalTzOffset(long timeLocalTzOffset) {
        this.timeLocalTzOffset = timeLocalTzOffset;
    }

    public Date getTimeSystem() {
        return timeSystem;
    }

    public void setTimeSystem(Date timeSystem) {
        this.timeSystem = timeSystem;
    }

    public long getTimeSystemTzOffset() {
        return timeSystemTzOffset;
    }

    public void setTimeSystemTzOffset(long timeSystemTzOffset) {
        this.timeSystemTzOffset = timeSystemTzOffset;
    }

    /**
     * Convenience accessors that read straight from the embedded key rather than from the
     * streamBuffer association.
     */
    public NodeId getWritingNodeId() {
        return this.id.getWritingNodeId();
    }
    public String getLinkName() {
        return this.id.getLinkName();
    }
    public int getLinkCopyNumber() {
        return this.id.getLinkCopyNumber();
    }

    public StreamBuffer getStreamBuffer() {
        return streamBuffer;
    }

    /**
     * Sets only the in-memory association; because the join columns are read-only, persisted key
     * values do not change.
     */
    public void setStreamBuffer(StreamBuffer streamBuffer) {
        this.streamBuffer = streamBuffer;
    }

}
