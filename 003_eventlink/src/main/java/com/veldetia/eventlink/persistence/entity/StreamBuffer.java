package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Represents a stream buffer.
 */
@Entity
@Table(name = "EL_STREAM_BUFFERS")
public class StreamBuffer {

    /**
     * Composite key made of stream, host, link name, writing node and link copy number; see
     * StreamBufferPK.
     */
    @EmbeddedId
    private StreamBufferPK id;

    @Column(nullable = false, length = 1024)
    private String directoryPath;

    /**
     * Defaults to '1', so getInternalFormat gives true until it is changed.
     */
    @Column(name = "INTERNALFORMAT")
    private char internalFormat = '1';

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "NEWESTFILESYSTEM")
    private Date newestFileTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "OLDESTFILESYSTEM")
    private Date oldestFileTime;

    protected StreamBuffer() {
    }

    /**
     * Constructs a new stream buffer.
     * 
     * @param streamId
     *            Id of the stream the buffer belongs to.
     * @param writingNodeId
     *            Id of the node the buffer is for.
     * @param linkName
     *            The name of the link using the buffer.
     * @param host
     *            The host where the buffer is located.
     * @param dirPath
     *            The local directory path of the buffer.
     */
    public StreamBuffer(StreamId streamId, NodeId writingNodeId, String linkName, String host, String dirPath) {
        // Uses link copy number 0 when none is given.
        this(streamId, writingNodeId, linkName, 0, host, dirPath);
    }

    /**
     * Constructs a new stream buffer.
     * 
     * @param streamId
     *            Id of the stream the buffer belongs to.
     * @param writingNodeId
     *            Id of the node the buffer is for.
     * @param linkName
     *            The name of the link using the buffer.
     * @param linkCopyNumber
     *            The link copy number.
     * @param host
     *            The host where the buffer is located.
     * @param dirPath
     *            The local directory path of the buffer.
     */
    public StreamBuffer(StreamId streamId, NodeId writingNodeId, String linkName, int linkCopyNumber, String host, String dirPath) {
        // The key is fixed at construction; the host and id getters read it, so they throw
        // NullPointerException while id is null.
        this.id = new StreamBufferPK(streamId, writingNodeId, linkName, linkCopyNumber, host);
        this.directoryPath = dirPath;
    }

    public StreamBufferPK getId() {
        return id;
    }

    public void setId(StreamBufferPK id) {
        this.id = id;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public boolean getInternalFormat() {
        return DbConstants.fromBoolChar(internalFormat);
    }

    public void setInternalFormat(boolean internalFormat) {
        this.internalFormat = DbConstants.toBoolChar(internalFormat);
    }

    public String getHost() {
        return this.id.getHost();
    }

    public StreamId getStreamId() {
        return this.id.getStreamId();
    }

    public String getLinkName() {
        return this.id.getLinkName();
    }

    public NodeId getWritingNodeId() {
        return this.id.getWritingNodeId();
    }

    public int getLinkCopyNumber() {
        return this.id.getLinkCopyNumber();
    }

    public Date getOldestFileTime() {
        return oldestFileTime;
    }

    public void setOldestFileTime(Date oldestFileTime) {
        this.oldestFileTime = oldestFileTime;
    }

    public Date getNewestFileTime() {
        return newestFileTime;
    }

    public void setNewestFileTime(Date newestFileTime) {
        this.newestFileTime = newestFileTime;
    }
}
