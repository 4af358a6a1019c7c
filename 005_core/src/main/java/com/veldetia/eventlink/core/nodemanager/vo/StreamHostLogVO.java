/*
 * Maps one row of EL_STREAM_HOST_LOG, keyed by a stream id plus a host, and links it to the
 * StreamLogVO row with the same STREAMID. The STREAMID column is written through the embedded key,
 * while the streamLogVO relation only reads it, so the key and the relation must name the same
 * stream. Equality and hashing rest on the key alone, so the key must be set before the object
 * goes into a hash-based collection and must not change while it is there.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_HOST_LOG")
public class StreamHostLogVO
    implements
        Serializable
{
    @EmbeddedId
    @AttributeOverrides( {
        // Maps the key's streamId and host properties onto the STREAMID and HOST columns, which
        // together form the table's primary key.
        @AttributeOverride(name = "streamId", column = @Column(name = "STREAMID", nullable = false, precision = 22,
                scale = 0)), 
        @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)) })
    private StreamHostLogId id;

    /**
     * Because insertable and updatable are false, Hibernate writes no STREAMID from this relation.
     * Setting a different StreamLogVO here does not move the row; only changing the id does.
     */
    @ManyToOne
    @JoinColumn(name = "STREAMID", nullable = false, insertable = false, updatable = false)
    private StreamLogVO streamLogVO;

    @Column(name = "CURRENTSTREAMVERSION", nullable = false)
    private int currentStreamVersion;

    @Column(name = "CURRENTSTREAMVERSIONID", nullable = false)
    private long currentStreamVersionId;

    public StreamHostLogId getId()
    {
        return id;
    }

    public void setId(StreamHostLogId id)
    {
        this.id = id;
    }

    public int getCurrentStreamVersion()
    {
        return currentStreamVersion;
    }

    public long getCurrentStreamVersionId()
    {
        return currentStreamVersionId;
    }

    public void setCurrentStreamVersion(int currentStreamVersion)
    {
        this.currentStreamVersion = currentStreamVersion;
    }

    public void setCurrentStreamVersionId(long currentStreamVersionId)
    {
        this.currentStreamVersionId = currentStreamVersionId;
    }

    public StreamLogVO getStreamLogVO()
    {
        return streamLogVO;
    }

    public void setStreamLogVO(StreamLogVO streamLogVO)
    {
        this.streamLogVO = streamLogVO;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // With a null id this gives 31. Otherwise it gives 31 plus the key's hash, so two rows
        // with equal keys hash alike.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because the classes must match exactly, an instance of a subclass never equals an
        // instance of this class, even with the same key.
        if (getClass() != obj.getClass())
            return false;
        StreamHostLogVO other = (StreamHostLogVO) obj;
        // Two instances whose ids are both null count as equal.
        if (getId() == null)
        {
            if (other.getId() != null)
                return false;
        }
        else if (!getId().equals(other.getId()))
            return false;
        return true;
    }
}
