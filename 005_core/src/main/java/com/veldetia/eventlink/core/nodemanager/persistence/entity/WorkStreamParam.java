/*
 * Maps one parameter row of EL_WORK_STREAM_PARAMS, keyed by the stream version id and parameter
 * name held in WorkStreamParamId. Besides the key it keeps only an optional value and description
 * plus the required user name and modification time, a slimmer row than WorkNodeParam's. Hibernate
 * accesses the annotated fields and returns real instances rather than lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_WORK_STREAM_PARAMS database table.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_STREAM_PARAMS")
public class WorkStreamParam implements Serializable
{
    /**
     * The overrides map the key's streamVersionId and parameter parts to their columns, so there
     * is one row per parameter name within a stream version.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50)) })
    private WorkStreamParamId id;

    @Column(name = "VALUE", length = 2000)
    private String value;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    /**
     * Stores both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    /**
     * JPA uses this to build an instance before filling its fields.
     */
    public WorkStreamParam()
    {

    }

    /**
     * Sets only the required columns; value and description stay null until set.
     */
    public WorkStreamParam(WorkStreamParamId id, String userName, Date modificationTime)
    {
        this.id = id;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }

    /**
     * Sets all five fields; nothing here checks the 2000-character limits on value or description.
     */
    public WorkStreamParam(WorkStreamParamId id, String value, String description, String userName, Date modificationTime)
    {
        this.id = id;
        this.value = value;
        this.description = description;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }

    public WorkStreamParamId getId()
    {
        return this.id;
    }

    public void setId(WorkStreamParamId id)
    {
        this.id = id;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Date getModificationTime()
    {
        return this.modificationTime;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }
}
