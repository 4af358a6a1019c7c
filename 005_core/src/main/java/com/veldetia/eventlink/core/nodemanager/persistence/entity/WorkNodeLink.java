/*
 * Maps one row of EL_WORK_NODE_LINKS, a link record whose identity is the four-part WorkNodeLinkId
 * held as an embedded key. The AttributeOverrides give each key part its column. The remaining
 * fields hold the remove-link and direction markers, an optional type, and the user and time of
 * the last change. As with the other entities here, Hibernate returns real objects rather than
 * lazy proxies.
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
 * The persistent class for the EL_WORK_NODE_LINKS database table.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_NODE_LINKS")
public class WorkNodeLink implements Serializable
{
    /**
     * Hibernate tells links apart by this object's equals and hashCode, so all four parts together
     * name one row. The same link name can therefore recur under another writing node id or copy
     * number within one node version.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "linkName", column = @Column(name = "LINKNAME", nullable = false, length = 20)),
            @AttributeOverride(name = "writingNodeId", column = @Column(name = "WRITINGNODEID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "linkCopyNumber", column = @Column(name = "LINKCOPYNUMBER", nullable = false)) })
    private WorkNodeLinkId id;

    /**
     * Both one-character columns are required, yet the entity stores plain strings and never
     * checks their content.
     */
    @Column(name = "REMOVELINK", nullable = false, length = 1)
    private String removeLink;

    @Column(name = "DIRECTION", nullable = false, length = 1)
    private String direction;

    @Column(name = "TYPE", length = 1)
    private String type;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)   
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    /**
     * JPA needs this constructor to build the object from a row before setting its fields.
     */
    public WorkNodeLink()
    {
        
    }
    
    /**
     * Leaves type null; use the six-argument form or setType when a type is needed.
     */
    public WorkNodeLink(WorkNodeLinkId id, String removeLink, String direction, String userName, Date modificationTime)
    {
        this.id = id;
        this.removeLink = removeLink;
        this.direction = direction;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }

    public WorkNodeLink(WorkNodeLinkId id, String removeLink, String direction, String type, String userName, Date modificationTime)
    {
        this.id = id;
        this.removeLink = removeLink;
        this.direction = direction;
        this.type = type;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }
    
    public WorkNodeLinkId getId()
    {
        return id;
    }

    public void setId(WorkNodeLinkId id)
    {
        this.id = id;
    }

    public String getRemoveLink()
    {
        return removeLink;
    }

    public void setRemoveLink(String removeLink)
    {
        this.removeLink = removeLink;
    }

    public String getDirection()
    {
        return direction;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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
}
