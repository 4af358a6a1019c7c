/*
 * Maps one row of buffer statistics to EL_BUFFER_STATISTICS, keyed by BufferStatisticId (host,
 * stream, link name, writing node and link copy number). Each row stores its time three ways:
 * local time with an integer zone value, system time with its own integer zone value, and GMT.
 * Alongside the times it holds byte and file counts and an optional record count. The two
 * constructors differ only in whether the record count is supplied.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * Hibernate makes no lazy proxy for this class, so loads yield populated instances.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_BUFFER_STATISTICS")
public class BufferStatistic implements Serializable {

    /**
     * Each override name must match a field of BufferStatisticId. Host values longer than 100
     * characters, or link names longer than 20, do not fit their columns.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
            @AttributeOverride(name = "streamId", column = @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "linkName", column = @Column(name = "LINKNAME", nullable = false, length = 20)),
            @AttributeOverride(name = "writingNodeId", column = @Column(name = "WRITINGNODEID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "linkCopyNumber", column = @Column(name = "LINKCOPYNUMBER", nullable = false)) })
    private BufferStatisticId id;

    /**
     * Stored as a full timestamp, date and time, rather than a date only.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TIMELOCAL", nullable = false, length = 7)
    private Date timeLocal;

    @Column(name = "TIMELOCALTZ", nullable = false)
    private int timeLocalTZ;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TIMESYSTEM", nullable = false)
    private Date timeSystem;

    @Column(name = "TIMESYSTEMTZ", nullable = false)
    private int timeSystemTZ;

    /**
     * RECORDS is the only nullable non-key column. That is why it is a boxed Long, while the other
     * counts are primitives that default to zero.
     */
    @Column(name = "RECORDS", precision = 10, scale = 0)
    private Long records;


    @Column(name = "BYTES", nullable = false, precision = 20, scale = 0)
    private long bytes;

    @Column(name = "FILES", nullable = false)
    private int files;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "TIMEGMT", nullable = false)
    private Date timeGMT;

    /**
     * JPA needs this no-argument constructor to instantiate rows read from the database.
     */
    public BufferStatistic() {
    }

    /**
     * Leaves records null. The arguments run id, local time and zone, system time and zone, GMT
     * time, bytes, files, so the three Date arguments are easy to swap unnoticed.
     */
    public BufferStatistic(BufferStatisticId id, Date timeLocal, int timeLocalTZ, Date timeSystem, int timeSystemTZ,
            Date timeGMT, long bytes, int files) {
        this.id = id;
        this.timeLocal = timeLocal;
        this.timeLocalTZ = timeLocalTZ;
        this.timeGMT = timeGMT;
        this.timeSystem = timeSystem;
        this.timeSystemTZ = timeSystemTZ;
        this.bytes = bytes;
        this.files = files;
    }

    /**
     * Same as the constructor above, with records inserted between the system zone and the GMT
     * time.
     */
    public BufferStatistic(BufferStatisticId id, Date timeLocal, int timeLocalTZ, Date timeSystem, int timeSystemTZ,
            Long records, Date timeGMT, long bytes, int files) {
        this.id = id;
        this.timeLocal = timeLocal;
        this.timeLocalTZ = timeLocalTZ;
        this.timeGMT = timeGMT;
        this.timeSystem = timeSystem;
        this.timeSystemTZ = timeSystemTZ;
        this.records = records;
        this.bytes = bytes;
        this.files = files;

    }

    public BufferStatisticId getId() {
        return id;
    }

    public void setId(BufferStatisticId id) {
        this.id = id;
    }

    public Date getTimeLocal() {
        return timeLocal;
    }

    public void setTimeLocal(Date timeLocal) {
        this.timeLocal = timeLocal;
    }

    public int getTimeLocalTZ() {
        return timeLocalTZ;
    }

    public void setTimeLocalTZ(int timeLocalTZ) {
        this.timeLocalTZ = timeLocalTZ;
    }

    public Date getTimeSystem() {
        return timeSystem;
    }

    /**
     * Writes the same field as setTimeSystem further down.
     */
    public void setTimesSystem(Date timeSystem) {
        this.timeSystem = timeSystem;
    }

    public int getTimeSystemTZ() {
        return timeSystemTZ;
    }

    public void setTimeSystemTZ(int timeSystemTZ) {
        this.timeSystemTZ = timeSystemTZ;
    }

    public Long getRecords() {
        return records;
    }

    public void setRecords(Long records) {
        this.records = records;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public int getFiles() {
        return files;
    }

    public void setFiles(int files) {
        this.files = files;
    }

    public Date getTimeGMT() {
        return timeGMT;
    }

    public void setTimeGMT(Date timeGMT) {
        this.timeGMT = timeGMT;
    }

    /**
     * Setter paired with getTimeSystem; it assigns the same field as setTimesSystem.
     */
    public void setTimeSystem(Date timeSystem) {
        this.timeSystem = timeSystem;
    }

}
