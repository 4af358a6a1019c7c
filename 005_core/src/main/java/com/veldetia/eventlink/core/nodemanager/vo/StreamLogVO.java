/*
 * Maps one row of EL_STREAM_LOG per stream id and exposes that stream's node log rows as a set.
 * The id has no generator, so the caller assigns it with setStreamId before the row is saved.
 * Equality and hashing use only that id.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_STREAM_LOG database table.
 * 
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_LOG")
public class StreamLogVO
    implements
        Serializable
{
    /**
     * Assigned by the caller. An object never given an id keeps 0, and all such objects are equal
     * to each other.
     */
    @Id
    @Column(name = "STREAMID", unique = true, nullable = false, precision = 22, scale = 0)
    private long streamId;

    @Column(name = "CURRENTSTREAMVERSION", nullable = false, precision = 22, scale = 0)
    private int currentStreamVersion;

    @Column(name = "CURRENTSTREAMVERSIONID", nullable = false, precision = 22, scale = 0)
    private long currentStreamVersionId;

    /**
     * The column is nullable, so this is null when no time is stored.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTSTARTSYSTEM")
    private Date lastStartSystem;

    /**
     * With no mappedBy, this side owns the link: Hibernate fills the STREAMID column in the
     * NodeLogVO table for each member of this set. It starts as an empty HashSet, so getNodeLogs
     * returns an empty set rather than null until setNodeLogs replaces it.
     */
    @OneToMany
    @JoinColumn(name = "STREAMID")
    private Set<NodeLogVO> nodeLogs = new HashSet<NodeLogVO>();

    public long getStreamId()
    {
        return streamId;
    }

    public int getCurrentStreamVersion()
    {
        return currentStreamVersion;
    }

    public long getCurrentStreamVersionId()
    {
        return currentStreamVersionId;
    }

    public Date getLastStartSystem()
    {
        return lastStartSystem;
    }

    public Set<NodeLogVO> getNodeLogs()
    {
        return nodeLogs;
    }

    public void setStreamId(long streamId)
    {
        this.streamId = streamId;
    }

    public void setCurrentStreamVersion(int currentStreamVersion)
    {
        this.currentStreamVersion = currentStreamVersion;
    }

    public void setCurrentStreamVersionId(long currentStreamVersionId)
    {
        this.currentStreamVersionId = currentStreamVersionId;
    }

    public void setLastStartSystem(Date lastStartSystem)
    {
        this.lastStartSystem = lastStartSystem;
    }

    public void setNodeLogs(Set<NodeLogVO> nodeLogs)
    {
        this.nodeLogs = nodeLogs;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Long.hashCode folds the high and low 32 bits. For streamId 5 that gives 5, so the result
        // is 31 * 1 + 5 = 36.
        result = prime * result + Long.valueOf(streamId).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StreamLogVO other = (StreamLogVO) obj;
        if (streamId != other.streamId)
            return false;
        return true;
    }
}
