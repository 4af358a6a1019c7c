/*
 * Composite key of the StreamBuffer entity: five columns (stream, host, link name, writing node,
 * link copy number) together pick out one buffer row. Typed ids come in through the constructor,
 * are kept as raw longs so JPA can map them, and are wrapped again by the getters. Key equality
 * and hashing come from equals and hashCode, which compare the same five fields.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite primary key class for StreamBuffer entity.
 * <p>
 * Table: <b>EL_STREAM_BUFFERS</b><br>
 * Primary key: <b>STREAMID, HOST, LINKNAME, WRITINGNODEID, LINKCOPYNUMBER</b>
 */
@Embeddable
public class StreamBufferPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The stream id column is neither inserted nor updated through this key.
     */
    @Column(insertable = false, updatable = false, unique = true, nullable = false)
    private long streamId;

    @Column(name = "HOST", unique = true, nullable = false, length = 100)
    private String host;

    @Column(unique = true, nullable = false, length = 20)
    private String linkName;

    @Column(unique = true, nullable = false)
    private long writingNodeId;

    @Column(unique = true, nullable = false, precision = 3)
    private int linkCopyNumber;

    /**
     * The default constructor is protected and only used by JPA (Hibernate).
     */
    protected StreamBufferPK() {
    }

    /**
     * Unwraps StreamId and NodeId into longs, so both arguments must be non-null; host and
     * linkName should be non-null too, because equals and hashCode dereference them.
     */
    public StreamBufferPK(StreamId streamid, NodeId writingNodeId, String linkName, int linkCopyNumber, String host) {
        this.streamId = streamid.getValue();
        this.writingNodeId = writingNodeId.getValue();
        this.linkName = linkName;
        this.linkCopyNumber = linkCopyNumber;
        this.host = host;
    }

    /**
     * Builds a new StreamId wrapper on each call, so compare the result with equals, not ==.
     */
    public StreamId getStreamId() {
        return new StreamId(streamId);
    }

    public String getHost() {
        return this.host;
    }

    public String getLinkName() {
        return this.linkName;
    }

    public NodeId getWritingNodeId() {
        return new NodeId(writingNodeId);
    }

    public int getLinkCopyNumber() {
        return this.linkCopyNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof StreamBufferPK)) {
            return false;
        }
        StreamBufferPK castOther = (StreamBufferPK) other;
        // Longs and ints are compared with ==, while the strings use equals and therefore must not
        // be null.
        return (this.streamId == castOther.streamId) && (this.host.equals(castOther.host))
                && (this.linkName.equals(castOther.linkName)) && (this.writingNodeId == castOther.writingNodeId)
                && (this.linkCopyNumber == castOther.linkCopyNumber);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 17;
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half; for
        // streamId 5 the high half is 0, so this term is 5.
        hash = hash * prime + (int) (this.streamId ^ (this.streamId >>> 32));
        hash = hash * prime + host.hashCode();
        hash = hash * prime + linkName.hashCode();
        hash = hash * prime + (int) (this.writingNodeId ^ (this.writingNodeId >>> 32));
        hash = hash * prime + (this.linkCopyNumber ^ (this.linkCopyNumber >>> 32));
        return hash;
    }
}
