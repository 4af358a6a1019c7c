/*
 * Maps EL_HOST_PORTS to a pid, a port and a node type of up to 16 characters, recorded against a
 * composite key of host and key. The named query HostPort.findAllByKey returns every row, across
 * all hosts, whose key part equals ?1.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQuery(name = "HostPort.findAllByKey", query = "SELECT p FROM HostPort p WHERE p.id.key=?1")
@Table(name = "EL_HOST_PORTS")
public class HostPort extends AbstractEntity
{
    /**
     * The overrides map the HostPortPK fields host and key to the HOST and KEY columns and mark
     * both as non-null; host is limited to 100 characters.
     */
    @EmbeddedId
    @AttributeOverrides({@AttributeOverride(name="host", column = @Column(name="HOST", nullable = false, length = 100)),
            @AttributeOverride(name="key", column = @Column(name="KEY", nullable = false))
    })
    private HostPortPK id;
    
    @Column(name = "PID", nullable = false)
    private int pid;

    @Column(name = "PORT", nullable = false)
    private int port;

    @Column(name = "NODETYPE", nullable = false, length = 16)
    private String nodeType;

    /**
     * Public no-arg constructor, so both the provider and callers can create an instance and fill
     * it through the setters.
     */
    public HostPort()
    {
        
    }
    
    public HostPort(HostPortPK id, int pid, int port, String nodeType)
    {
        super();
        this.id = id;
        this.pid = pid;
        this.port = port;
        this.nodeType = nodeType;
    }

    public HostPortPK getId()
    {
        return id;
    }

    public void setId(HostPortPK id)
    {
        this.id = id;
    }

    public int getPid()
    {
        return pid;
    }

    public void setPid(int pid)
    {
        this.pid = pid;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String nodeType)
    {
        this.nodeType = nodeType;
    }

    @Override
    public String toString()
    {
        // Guards a null id by printing "null"; pid, port and node type sit inside the non-null
        // branch, so with a null id the output is "HostPort [host=null, key=null]".
        return "HostPort [host=" + (id == null?"null":id.getHost())  + ", key=" + (id == null?"null":(id.getKey() + ", pid=" + pid + ", port=" + port + ", nodeType=" + nodeType)) + "]";
    }

    @Override
    protected Serializable getEntityId()
    {
        // The key object serves as the identity and stays null until setId or the full constructor
        // sets it.
        return id;
    }
    
}
