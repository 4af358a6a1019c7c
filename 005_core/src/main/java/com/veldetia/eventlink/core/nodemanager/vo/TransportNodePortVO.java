/*
 * Maps one row of EL_HOST_PORTS, recording a pid, a port and a node type string for a host and
 * key. The class adds no equals or hashCode, so instances compare by identity.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_HOST_PORTS")
public class TransportNodePortVO implements Serializable
{
    @EmbeddedId
    @AttributeOverrides( {
        // The key's host and key properties map to HOST and KEY, so each host has at most one row
        // per key.
        @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)), 
        @AttributeOverride(name = "key", column = @Column(name = "KEY", nullable = false)) })
    private TransportNodePortId id;

    @Column(name = "PID", nullable = false)
    private int pid;

    @Column(name = "PORT", nullable = false)
    private int port;
    
    @Column(name = "NODETYPE", nullable = false, length = 16)
    private String nodeType;
    
    /**
     * The nodeType field is a String, not this enum, so nothing here ties stored values to these
     * constants. Both constant names fit the 16-character column.
     */
    public static enum NodeType {MULTINE, TRANSPORT}

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows.
     */
    public TransportNodePortVO()
    {
    }

    /**
     * This constructor leaves nodeType null.
     */
    public TransportNodePortVO(TransportNodePortId id, int pid, int port)
    {
        this.id = id;
        this.pid = pid;
        this.port = port;
    }

    public TransportNodePortVO(TransportNodePortId id, int pid, int port, String nodeType)
    {
        this.id = id;
        this.pid = pid;
        this.port = port;
        this.nodeType = nodeType;
    }

    public TransportNodePortId getId()
    {
        return id;
    }

    public void setId(TransportNodePortId id)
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

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
}
