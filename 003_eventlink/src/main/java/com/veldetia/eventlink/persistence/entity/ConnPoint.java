/*
 * Maps one row of EL_CONN_POINTS, keyed by a connection id of up to 100 characters, to an entity
 * holding a one-character direction, a template id, comment and description text, and the user and
 * time of the last change. Its parameters live in the separate EL_CONN_PARAM collection table,
 * joined on CONNID and loaded eagerly with each point. The named query ConnPoint.findByConnIds
 * loads every point whose id is in the collection bound to the first positional parameter.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "EL_CONN_POINTS")
@NamedQueries(value = { @NamedQuery(name = "ConnPoint.findByConnIds", query = "select c from ConnPoint c where c.connId in ( ?1 )")})
public class ConnPoint
{  
    @Id
    @Column(name = "CONNID", length = 100)
    private String connId;
    
    @Column(name = "DIRECTION", length = 1)
    private char direction;
    
    @Column(name = "TEMPLATEID", length = 50)
    private String templateId;
    
    @Column(name = "COMMENTS", length = 2000)
    private String comment;
    
    @Column(name = "DESCRIPTIONS", length = 2000)
    private String description;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME")
    private Date modificationTime;
    
    @Column(name = "USERNAME", length = 255)
    private String username;

    public String getConnId()
    {
        return connId;
    }

    public void setConnId(String connId)
    {
        this.connId = connId;
    }

    public char getDirection()
    {
        return direction;
    }

    public void setDirection(char direction)
    {
        this.direction = direction;
    }

    public String getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
    
    // Protected no-arg constructor for the persistence provider; application code builds points
    // through the full constructor.
    protected ConnPoint()
    {        
    }
    
    // Sets every scalar column; connParams keeps the empty list from its field initializer, which
    // runs before this body.
    public ConnPoint(String connId, char direction, String templateId, String comment, String description, Date modificationTime, String username)
    {
        this.connId = connId;
        this.direction = direction;
        this.templateId = templateId;
        this.comment = comment;
        this.description = description;
        this.modificationTime = modificationTime;
        this.username = username;
    }
    
    // The initializer gives every new instance an empty mutable list, whichever constructor is
    // used.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
        name = "EL_CONN_PARAM",
        joinColumns = @JoinColumn(name = "CONNID")
    )
    private List<ConnParam> connParams = new ArrayList<ConnParam>();

    public List<ConnParam> getConnParams()
    {
        // Replaces a null list, for example after setConnParams(null), so callers always receive a
        // non-null list; the live field is returned, so adding to it changes what gets persisted.
        if (connParams == null)
        {
            connParams = new ArrayList<ConnParam>();
        }
        return connParams;
    }

    public void setConnParams(List<ConnParam> connParams)
    {
        // Stores the reference as given; a null here is repaired on the next getConnParams call.
        this.connParams = connParams;
    }
}
