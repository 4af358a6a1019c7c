/*
 * Embeddable composite key made of a stream id and a node version id. It stores the raw long
 * values and rebuilds the id wrapper objects on each get. Equality and hashing use only those two
 * longs, so two keys built from equal ids match in maps and in the persistence context.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.id.StreamId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class InputBufferStatisticsEntryPK implements Serializable {


    private static final long serialVersionUID = 1L;

    @Column(name = "STREAMID")
    private long streamId;

    @Column(name = "NODEVERSIONID")
    private long nodeVersionId;

    protected InputBufferStatisticsEntryPK() {
    }

    /**
     * Unwraps both ids at once, so a null argument throws NullPointerException here.
     */
    public InputBufferStatisticsEntryPK(StreamId streamId, NodeVersionId nodeVersionId) {
        super();
        this.streamId = streamId.getValue();
        this.nodeVersionId = nodeVersionId.getValue();
    }

    public StreamId getStreamId() {
        return new StreamId(this.streamId);
    }

    public NodeVersionId getNodeVersionId() {
        return new NodeVersionId(nodeVersionId);
    }

    /**
     * Each long is folded to an int by XOR-ing its high 32 bits into its low bits. For
     * nodeVersionId 5 and streamId 7: 31*1+5 = 36, then 31*36+7 = 1123.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (nodeVersionId ^ (nodeVersionId >>> 32));
        result = prime * result + (int) (streamId ^ (streamId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance is never equal to this key.
        if (getClass() != obj.getClass())
            return false;
        InputBufferStatisticsEntryPK other = (InputBufferStatisticsEntryPK) obj;
        if (nodeVersionId != other.nodeVersionId)
            return false;
        if (streamId != other.streamId)
            return false;
        return true;
    }

}
