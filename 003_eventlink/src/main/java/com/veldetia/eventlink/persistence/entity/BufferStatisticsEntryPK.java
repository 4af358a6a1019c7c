/*
 * Embeddable composite key naming one buffer statistics entry by the buffer's host, stream, link
 * name, writing node and link copy number, plus a timestamp. The constructor copies those values
 * from a StreamBuffer and stores the identifier objects as raw longs. equals and hashCode use all
 * six fields, so two keys built from the same buffer and time match.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class BufferStatisticsEntryPK implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The five buffer-derived columns are marked insertable and updatable false, so JPA writes
     * none of them through this key; only timeGmt is written from here.
     */
    @Column(name = "HOST", insertable = false, updatable = false, unique = true, nullable = false,
            length = 100)    
    private String host;

    @Column(insertable = false, updatable = false, unique = true, nullable = false)
    private long streamId;

    @Column(insertable = false, updatable = false, unique = true, nullable = false,
            length = 20)
    private String linkName;

    @Column(insertable = false, updatable = false, unique = true, nullable = false)
    private long writingNodeId;

    @Column(insertable = false, updatable = false, unique = true, nullable = false, precision = 3)
    private int linkCopyNumber;

    @Column(unique = true, nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date timeGmt;

    /**
     * No-arg constructor for JPA; fields stay null or zero until the provider fills them.
     */
    protected BufferStatisticsEntryPK()
    {
    }

    public BufferStatisticsEntryPK(StreamBuffer buffer, Date timeGmt)
    {
        this.host = buffer.getHost();
        this.streamId = buffer.getStreamId().getValue();
        this.linkName = buffer.getLinkName();
        this.writingNodeId = buffer.getWritingNodeId().getValue();
        this.linkCopyNumber = buffer.getLinkCopyNumber();
        this.timeGmt = timeGmt;
    }

    public String getHost()
    {
        return host;
    }

    public long getStreamId()
    {
        return streamId;
    }

    public String getLinkName()
    {
        return linkName;
    }

    public NodeId getWritingNodeId()
    {
        // Builds a new NodeId from the stored long on every call.
        return new NodeId(writingNodeId);
    }

    public int getLinkCopyNumber()
    {
        return linkCopyNumber;
    }

    public Date getTimeGmt()
    {
        return timeGmt;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof BufferStatisticsEntryPK))
        {
            return false;
        }
        BufferStatisticsEntryPK castOther = (BufferStatisticsEntryPK)other;
        // Requires host, linkName and timeGmt to be non-null, matching their nullable = false
        // columns; on a key whose fields are still null this throws NullPointerException.
        return host.equals(castOther.host) 
            && streamId == castOther.streamId
            && linkName.equals(castOther.linkName) 
            && writingNodeId == castOther.writingNodeId
            && linkCopyNumber == castOther.linkCopyNumber 
            && timeGmt.equals(castOther.timeGmt);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int hash = 17;
        hash = hash * prime + host.hashCode();
        // Folds the 64-bit id into an int by XORing its high and low halves, e.g. streamId 5 gives
        // 5 ^ 0 = 5.
        hash = hash * prime + (int)(streamId ^ (streamId >>> 32));
        hash = hash * prime + linkName.hashCode();
        hash = hash * prime + (int)(writingNodeId ^ (writingNodeId >>> 32));
        hash = hash * prime + (linkCopyNumber ^ (linkCopyNumber >>> 32));
        hash = hash * prime + timeGmt.hashCode();
        return hash;
    }
}
