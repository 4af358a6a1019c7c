/*
 * Maps one row of EL_WORK_STREAMS, keyed by streamVersionId. Each row also carries a streamId,
 * name, default host, description, and the user and time of the last change. Two nullable Long
 * fields hold an original version and an original stream version id. The short constructor leaves
 * them null, while the long one always fills them because it takes primitives. Hibernate reads and
 * writes through the annotated fields and returns real instances rather than lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_WORK_STREAMS database table.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_STREAMS")
public class WorkStream implements Serializable
{
    /**
     * A primitive key, so an instance made by the no-argument constructor and not yet filled reads
     * 0 here.
     */
    @Id
    @Column(name = "STREAMVERSIONID", unique = true, nullable = false, precision = 22, scale = 0)
    private long streamVersionId;

    @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
    private long streamId;

    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    /**
     * Unlike HOST in WorkNode, this column is required, and both constructors take it.
     */
    @Column(name = "DEFAULTHOST", nullable = false, length = 100)
    private String defaultHost;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    /**
     * A boxed Long, so a missing value maps to SQL NULL. The getters can therefore return null,
     * and callers that unbox the result need a check.
     */
    @Column(name = "ORIGINALVERSION", precision = 22, scale = 0)
    private Long originalVersion;

    @Column(name = "ORIGINALSTREAMVERSIONID", precision = 22, scale = 0)
    private Long originalStreamVersionId;

    public WorkStream()
    {

    }

    /**
     * Leaves description, originalVersion and originalStreamVersionId null.
     */
    public WorkStream(long streamVersionId, long streamId, String name, String defaultHost, String userName, Date modificationTime)
    {
        this.streamVersionId = streamVersionId;
        this.streamId = streamId;
        this.name = name;
        this.defaultHost = defaultHost;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }

    /**
     * The primitive longs are boxed on assignment, so this form cannot record a null original
     * version; use the setters for that.
     */
    public WorkStream(long streamVersionId, long streamId, String name, String defaultHost, String description, String userName, Date modificationTime,
            long originalVersion, long originalStreamVersionId)
    {
        this.streamVersionId = streamVersionId;
        this.streamId = streamId;
        this.name = name;
        this.defaultHost = defaultHost;
        this.description = description;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.originalVersion = originalVersion;
        this.originalStreamVersionId = originalStreamVersionId;
    }

    public long getStreamVersionId()
    {
        return streamVersionId;
    }

    public void setStreamVersionId(long streamVersionId)
    {
        this.streamVersionId = streamVersionId;
    }

    public long getStreamId()
    {
        return streamId;
    }

    public void setStreamId(long streamId)
    {
        this.streamId = streamId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDefaultHost()
    {
        return defaultHost;
    }

    public void setDefaultHost(String defaultHost)
    {
        this.defaultHost = defaultHost;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public Long getOriginalVersion()
    {
        return originalVersion;
    }

    public void setOriginalVersion(Long originalVersion)
    {
        this.originalVersion = originalVersion;
    }

    /**
     * The accessor spelling differs from the field name. The mapping follows the field, so
     * renaming these methods leaves the column untouched.
     */
    public Long getOriginalstreamVersionId()
    {
        return originalStreamVersionId;
    }

    public void setOriginalstreamVersionId(Long originalStreamVersionId)
    {
        this.originalStreamVersionId = originalStreamVersionId;
    }
}
