/*
 * Maps one row of EL_STREAM_BUFFERS: a buffer directory keyed by the five-part BufferStatisticId
 * of stream, host, link name, writing node and link copy number, along with the times of its
 * oldest and newest files. The STREAMID column is both a key part and the join column of a
 * read-only link to a StreamLogVO row, so the key alone decides which stream is stored. The
 * annotations sit on fields, so the accessors serve only callers, and proxying is off, so loading
 * yields instances of this class.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatisticId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_BUFFERS")
public class StreamBufferVO implements Serializable {

    @EmbeddedId
    @AttributeOverrides({
            // All five key parts are non-null, so one stream can have several buffers that differ
            // in host, link name, writing node or copy number; no length or precision is given for
            // the copy number.
            @AttributeOverride(name = "streamId", column = @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
            @AttributeOverride(name = "linkName", column = @Column(name = "LINKNAME", nullable = false, length = 20)),
            @AttributeOverride(name = "writingNodeId", column = @Column(name = "WRITINGNODEID", nullable = false, precision = 20, scale = 0)),
            @AttributeOverride(name = "linkCopyNumber", column = @Column(name = "LINKCOPYNUMBER", nullable = false)) })
    private BufferStatisticId id;

    /**
     * STREAMID is already written through the id, so this join is marked neither insertable nor
     * updatable. setStreamLog changes only the object in memory and never moves the row to another
     * stream, which needs a new id. As a default many-to-one, the stream log is fetched eagerly
     * along with the buffer.
     */
    @ManyToOne
    @JoinColumn(name = "STREAMID", nullable = false, insertable = false, updatable = false)
    private StreamLogVO streamLogVO;

    /**
     * directoryPath is non-null, so it must be set before saving; 1024 only sets the width of a
     * generated column.
     */
    @Column(name = "DIRECTORYPATH", nullable = false, length = 1024)
    private String directoryPath;

    /**
     * NumericBooleanType writes true as 1 and false as 0 into the CHAR(1) column and reads them
     * back the same way.
     */
    @Column(name = "INTERNALFORMAT", nullable = false, columnDefinition = "CHAR(1)")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private boolean internalFormat;

    /**
     * Oldest and newest file times each come as GMT, local and system timestamps, with Integer TZ
     * values beside the local and system ones; all are nullable, and nothing here keeps them
     * consistent with one another.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "OLDESTFILEGMT")
    private Date oldestFileGMT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "OLDESTFILELOCAL")
    private Date oldestFileLocal;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "OLDESTFILESYSTEM")
    private Date oldestFileSystem;

    @Column(name = "OLDESTFILELOCALTZ")
    private Integer oldestFileLocalTZ;

    @Column(name = "OLDESTFILESYSTEMTZ")
    private Integer oldestFileSystemTZ;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "NEWESTFILEGMT")
    private Date newestFileGMT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "NEWESTFILELOCAL")
    private Date newestFileLocal;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "NEWESTFILESYSTEM")
    private Date newestFileSystem;

    @Column(name = "NEWESTFILELOCALTZ")
    private Integer newestFileLocalTZ;

    @Column(name = "NEWESTFILESYSTEMTZ")
    private Integer newestFileSystemTZ;

    public StreamBufferVO() {
    }

    public BufferStatisticId getId() {
        return id;
    }

    public void setId(BufferStatisticId id) {
        this.id = id;
    }

    /**
     * Returns the joined stream log; as the join mapping shows, setting it does not alter the
     * stored stream id.
     */
    public StreamLogVO getStreamLog() {
        return streamLogVO;
    }

    public void setStreamLog(StreamLogVO streamLogVO) {
        this.streamLogVO = streamLogVO;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public boolean isInternalFormat() {
        return internalFormat;
    }

    public Date getOldestFileGMT() {
        return oldestFileGMT;
    }

    public Date getOldestFileLocal() {
        return oldestFileLocal;
    }
    
    public Date getOldestFileSystem() {
        return oldestFileSystem;
    }

    public Integer getOldestFileLocalTZ() {
        return oldestFileLocalTZ;
    }

    public Integer getOldestFileSystemTZ() {
        return oldestFileSystemTZ;
    }
    
    public Date getNewestFileGMT() {
        return newestFileGMT;
    }

    public Date getNewestFileLocal() {
        return newestFileLocal;
    }

    public Date getNewestFileSystem() {
        return newestFileSystem;
    }

    public Integer getNewestFileLocalTZ() {
        return newestFileLocalTZ;
    }

    public Integer getNewestFileSystemTZ() {
        return newestFileSystemTZ;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public void setInternalFormat(boolean internalFormat) {
        this.internalFormat = internalFormat;
    }

    public void setOldestFileGMT(Date oldestFileGMT) {
        this.oldestFileGMT = oldestFileGMT;
    }

    public void setOldestFileLocal(Date oldestFileLocal) {
        this.oldestFileLocal = oldestFileLocal;
    }

    public void setOldestFileSystem(Date oldestFileSystem) {
        this.oldestFileSystem = oldestFileSystem;
    }

    public void setOldestFileLocalTZ(Integer oldestFileLocalTZ) {
        this.oldestFileLocalTZ = oldestFileLocalTZ;
    }

    public void setOldestFileSystemTZ(Integer oldestFileSystemTZ) {
        this.oldestFileSystemTZ = oldestFileSystemTZ;
    }

    public void setNewestFileGMT(Date newestFileGMT) {
        this.newestFileGMT = newestFileGMT;
    }

    public void setNewestFileLocal(Date newestFileLocal) {
        this.newestFileLocal = newestFileLocal;
    }

    public void setNewestFileSystem(Date newestFileSystem) {
        this.newestFileSystem = newestFileSystem;
    }

    public void setNewestFileLocalTZ(Integer newestFileLocalTZ) {
        this.newestFileLocalTZ = newestFileLocalTZ;
    }

    public void setNewestFileSystemTZ(Integer newestFileSystemTZ) {
        this.newestFileSystemTZ = newestFileSystemTZ;
    }
}
