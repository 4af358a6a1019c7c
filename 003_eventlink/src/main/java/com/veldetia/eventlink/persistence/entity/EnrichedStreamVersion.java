/*
 * Maps a row of EL_V_STREAM_VERSIONS to a stream version id and an online flag that is stored as
 * an integer.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "EL_V_STREAM_VERSIONS")
public class EnrichedStreamVersion extends AbstractEntity
{
    @Id
    @Column(name = "STREAMVERSIONID")
    private long streamVersionId;

    /**
     * Read by isOnline as online only when positive, so 0 or a negative value reads as offline;
     * setOnline writes only 1 or 0.
     */
    @Column(name = "IS_ONLINE")
    private int isOnline;

    protected EnrichedStreamVersion()
    {
    }

    public EnrichedStreamVersion(StreamVersionId streamVersionId, boolean isOnline)
    {
        this.streamVersionId = streamVersionId.getValue();
        setOnline(isOnline);
    }

    @Override
    protected Serializable getEntityId()
    {
        // Returns the typed wrapper rather than the raw long as the identity used by
        // AbstractEntity.
        return getStreamVersionId();
    }

    public StreamVersionId getStreamVersionId()
    {
        return new StreamVersionId(streamVersionId);
    }

    public boolean isOnline()
    {
        return isOnline > 0;
    }

    public void setOnline(boolean isOnline)
    {
        this.isOnline = isOnline ? 1 : 0;
    }
}
