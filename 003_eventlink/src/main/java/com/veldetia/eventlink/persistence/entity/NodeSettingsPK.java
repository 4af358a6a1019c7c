/*
 * Composite key of a node setting, built from a typed NodeId and compared by the raw node id and
 * the name.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a node setting: the node id and the setting's name.
 */
@Embeddable
public class NodeSettingsPK implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Column(name = "NODEID", nullable = false)
    private long nodeId;

    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    protected NodeSettingsPK()
    {
    }

    public NodeSettingsPK(NodeId nodeId, String name)
    {
        // Unwraps the typed id, so a null NodeId throws NullPointerException.
        this.nodeId = nodeId.getValue();
        this.name = name;
    }

    public NodeId getNodeId()
    {
        // Wraps the raw id in a new NodeId on each call.
        return new NodeId(nodeId);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        // Example: node id 5 with a null name gives 31 * 5 + 0 = 155.
        return 31 * Long.valueOf(nodeId).hashCode() + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NodeSettingsPK other = (NodeSettingsPK) obj;
        // The primitive ids compare with ==; only the name needs a null check.
        return nodeId == other.nodeId && (name == null ? other.name == null : name.equals(other.name));
    }
}
