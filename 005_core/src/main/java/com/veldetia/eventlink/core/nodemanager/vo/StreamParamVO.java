/*
 * Maps one row of EL_STREAM_PARAMS: a named parameter value with its description, user name and
 * change time, belonging to one stream version. The row is keyed by the version id plus the
 * parameter name held in WorkStreamParamId. StreamVersionVO reaches these rows through its
 * streamParams set, which is mapped by the streamVersion field here.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.WorkStreamParamId;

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

/**
 * The persistent class for the EL_STREAM_PARAMS database table.
 * 
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_PARAMS")
public class StreamParamVO
    implements
        Serializable
{
    /**
     * The key's streamVersionId and parameter properties map to STREAMVERSIONID and PARAMETER, so
     * one version holds at most one row per parameter name.
     */
    @EmbeddedId
    @AttributeOverrides( {
        @AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false,
                precision = 22, scale = 0)), 
        @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50)) })
    private WorkStreamParamId id;

    /**
     * This join is read-only: STREAMVERSIONID is written from the key, not from this field. The
     * field name must stay streamVersion, because StreamVersionVO names it in mappedBy.
     */
    @ManyToOne
    @JoinColumn(name = "STREAMVERSIONID", nullable = false, insertable = false, updatable = false)
    private StreamVersionVO streamVersion;

    /**
     * The column is nullable with up to 2000 characters, so a parameter row can exist with no
     * value.
     */
    @Column(name = "VALUE", length = 2000)
    private String value;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false, length = 7)
    private Date modificationTime;

    public WorkStreamParamId getId()
    {
        return id;
    }

    public void setId(WorkStreamParamId id)
    {
        this.id = id;
    }

    /**
     * Reads the same field as getStreamVersionVO; both accessor pairs read and write one relation.
     */
    public StreamVersionVO getElStreamVersions()
    {
        return streamVersion;
    }

    public void setElStreamVersions(StreamVersionVO streamVersionVO)
    {
        streamVersion = streamVersionVO;
    }

    public String getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUserName()
    {
        return userName;
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public StreamVersionVO getStreamVersionVO()
    {
        return streamVersion;
    }

    public void setStreamVersionVO(StreamVersionVO streamVersionVO)
    {
        streamVersion = streamVersionVO;
    }
}
