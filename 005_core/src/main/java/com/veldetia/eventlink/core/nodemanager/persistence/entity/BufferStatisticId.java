/*
 * Five-field composite key for BufferStatistic. Both equals and hashCode read all five fields, so
 * equal keys hash alike, which JPA and hash-based collections rely on.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable

public class BufferStatisticId implements Serializable {

    private String host;

    private long streamId;

    private String linkName;

    private long writingNodeId;

    private int linkCopyNumber;

    /**
     * JPA needs this no-argument constructor to build the key before filling it.
     */
    public BufferStatisticId() {
    }

    public BufferStatisticId(String host, long streamId, String linkName, long writingNodeId, int linkCopyNumber) {
        this.host = host;
        this.streamId = streamId;
        this.linkName = linkName;
        this.writingNodeId = writingNodeId;
        this.linkCopyNumber = linkCopyNumber;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getStreamId() {
        return this.streamId;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public String getLinkName() {
        return this.linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public long getWritingNodeId() {
        return this.writingNodeId;
    }

    public void setWritingNodeId(long writingNodeId) {
        this.writingNodeId = writingNodeId;
    }

    public int getLinkCopyNumber() {
        return linkCopyNumber;
    }

    public void setLinkCopyNumber(int linkCopyNumber) {
        this.linkCopyNumber = linkCopyNumber;
    }

    /**
     * Keys are equal only when every field matches. Host and linkName are compared as strings,
     * with two nulls counting as equal. StreamId and writingNodeId are compared by value, and
     * linkCopyNumber with ==. Any single differing field, such as another copy number, makes the
     * keys unequal.
     */
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof BufferStatisticId)) {
            return false;
        }
        BufferStatisticId castOther = (BufferStatisticId) other;

        return ((this.getHost() == castOther.getHost()) || (this.getHost() != null && castOther.getHost() != null && this
                .getHost().equals(castOther.getHost())))
                && (this.getStreamId() == castOther.getStreamId() || (new Long(this.getStreamId())
                        .equals(new Long(castOther.getStreamId()))))
                && ((this.getLinkName() == castOther.getLinkName()) || (this.getLinkName() != null
                        && castOther.getLinkName() != null && this.getLinkName().equals(castOther.getLinkName())))
                && (this.getWritingNodeId() == castOther.getWritingNodeId() || (new Long(this
                        .getWritingNodeId())
                        .equals(new Long(castOther.getWritingNodeId()))))
                && this.getLinkCopyNumber() == castOther.getLinkCopyNumber();
    }

    /**
     * Folds the fields in declaration order with seed 17 and multiplier 37. For host null, stream
     * 1, link null, node 2 and copy 3, the running value goes 629, 23274, 861138, 31862108,
     * 1178897999. Larger inputs overflow int and wrap around, which still yields a usable hash.
     */
    public int hashCode() {

        int result = 17;

        // A null string contributes 0, which matches equals treating two nulls as equal.
        result = 37 * result + (getHost() == null ? 0 : this.getHost().hashCode());
        result = 37 * result + new Long(this.getStreamId()).hashCode();
        result = 37 * result + (getLinkName() == null ? 0 : this.getLinkName().hashCode());
        result = 37 * result + new Long(this.getWritingNodeId()).hashCode();
        result = 37 * result + this.getLinkCopyNumber();

        return result;
    }
}
