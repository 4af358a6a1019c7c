/*
 * Maps one row of EL_WORK_NODES to a Java object that Hibernate reads and writes through its
 * annotated fields, keyed by nodeVersionId. Each row links a node id to a stream version. It also
 * holds name, host, source and destination ids, type and flag strings, two scalability settings,
 * and the user and time of the last change. The two constructors fill either the required columns,
 * apart from streamVersionId, or nearly every column, and the setters fill the rest. Because of
 * @Proxy(lazy = false), Hibernate hands out real instances rather than lazy proxies.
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
 * The persistent class for the EL_WORK_NODES database table.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_NODES")
public class WorkNode implements Serializable
{
    /**
     * The primary key is annotated on the field, so JPA uses field access for the whole class and
     * the getter and setter names play no part in the mapping. Being a primitive long, an unset
     * key reads as 0 rather than null.
     */
    @Id
    @Column(name = "NODEVERSIONID", unique = true, nullable = false, precision = 22, scale = 0)
    private long nodeVersionId;

    /**
     * Neither constructor sets this required column, so callers must call setStreamVersionId
     * before saving; otherwise the default 0 is what gets written.
     */
    @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)
    private long streamVersionId;

    @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)
    private long nodeId;

    /**
     * The lengths and nullable flags on these columns describe the table. Nothing in this class
     * checks a value against them before Hibernate writes it.
     */
    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    @Column(name = "HOST", length = 100)
    private String host;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "SOURCEID", length = 30)
    private String sourceId;

    @Column(name = "DESTINATIONID", length = 30)
    private String destinationId;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    /**
     * TIMESTAMP keeps both the date and the time of day in the column, not the date alone.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    @Column(name = "NODETYPE", nullable = false, length = 16)
    private String nodeType;

    @Column(name = "NODEFLAGS", nullable = false, length = 16)
    private String nodeFlags;
    
    /**
     * This is held as a string of at most one character. Like host, description, sourceId,
     * destinationId and scalabilityHashFields, it stays null when the shorter constructor is used.
     */
    @Column(name = "SCALABILITY", length = 1)
    private String scalability;
    
    @Column(name = "SCALABILITYHASHFIELDS", length = 200)
    private String scalabilityHashFields;

    /**
     * JPA uses this no-argument constructor to build an instance from a row before filling its
     * fields.
     */
    public WorkNode()
    {

    }

    /**
     * Fills only the key, node id, name, user, time, type and flags. Every nullable column stays
     * null and streamVersionId stays 0.
     */
    public WorkNode(long nodeVersionId, long nodeId, String name,
    					String userName, Date modificationTime, 
    					String nodeType, String nodeFlags)
    {
        this.nodeVersionId = nodeVersionId;
        this.nodeId = nodeId;
        this.name = name;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.nodeType = nodeType;
        this.nodeFlags = nodeFlags;        
    }    
    
    /**
     * Sets every field except streamVersionId; the scability argument is stored in the scalability
     * field.
     */
    public WorkNode(long nodeVersionId, long nodeId, String name, String host, String description, String sourceId, String destinationId, String userName,
        	Date modificationTime, String nodeType, String nodeFlags, String scability, String scalabilityHashFields)
    {
        this.nodeVersionId = nodeVersionId;
        this.nodeId = nodeId;
        this.name = name;
        this.host = host;
        this.description = description;
        this.sourceId = sourceId;
        this.destinationId = destinationId;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.nodeType = nodeType;
        this.nodeFlags = nodeFlags;
        this.scalability = scability;
        this.scalabilityHashFields = scalabilityHashFields;
    }

    public long getNodeVersionId()
    {
        return nodeVersionId;
    }

    public void setNodeVersionId(long nodeVersionId)
    {
        this.nodeVersionId = nodeVersionId;
    }

    public long getStreamVersionId()
    {
        return streamVersionId;
    }

    /**
     * This is the only place in the class that assigns streamVersionId, which the non-null
     * STREAMVERSIONID column needs.
     */
    public void setStreamVersionId(long streamVersionId)
    {
        this.streamVersionId = streamVersionId;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public String getDestinationId()
    {
        return destinationId;
    }

    public void setDestinationId(String destinationId)
    {
        this.destinationId = destinationId;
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

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String nodeType)
    {
        this.nodeType = nodeType;
    }

    public String getNodeFlags()
    {
        return nodeFlags;
    }

    public void setNodeFlags(String nodeFlags)
    {
        this.nodeFlags = nodeFlags;
    }

    public String getScalability()
    {
        return scalability;
    }

    public void setScalability(String scalability)
    {
        this.scalability = scalability;
    }

    public String getScalabilityHashFields()
    {
        return scalabilityHashFields;
    }

    public void setScalabilityHashFields(String scalabilityHashFields)
    {
        this.scalabilityHashFields = scalabilityHashFields;
    }
}
