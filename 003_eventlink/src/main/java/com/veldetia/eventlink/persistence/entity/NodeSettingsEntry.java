/*
 * Stores one named setting value for one node, with who set it and when. The key is the composite
 * (node id, name), so each node holds at most one row per name. The stream id is kept as a plain
 * long column next to the key, so the named queries can delete a setting by name across a whole
 * stream without joining nodes. The other queries load one node's settings, load every setting of
 * the nodes in a stream version, and remove rows whose node id no longer matches any Node;
 * getNodeSetting then picks a single value out of such a loaded collection.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "EL_NODE_SETTINGS")
@NamedQueries({
                @NamedQuery(name = "NodeSettingsEntry.findByNodeId", query = "select s from NodeSettingsEntry s where s.id.nodeId = ?1"),
                @NamedQuery(name = "NodeSettingsEntry.deleteByStreamIdAndName", query = "delete from NodeSettingsEntry s where s.streamId = ?1 and s.id.name = ?2"),
                @NamedQuery(name = "NodeSettingsEntry.deleteByNodeIdAndName", query = "delete from NodeSettingsEntry s where s.id.nodeId = ?1 and s.id.name = ?2"),
                @NamedQuery(name = "NodeSettingsEntry.getStreamNodeSettings", query = "select ns from NodeSettingsEntry ns where ns.id.nodeId in (select n.nodeId from Node n where n.streamVersion.streamVersionId = ?1)"),
                @NamedQuery(name = "NodeSettingsEntry.deleteOrphans", query = "delete from NodeSettingsEntry s where s.id.nodeId not in (select n.nodeId from Node n)"),

})
public class NodeSettingsEntry extends AbstractEntity
{
    @EmbeddedId
    private NodeSettingsPK id;

    @Column(name = "USERNAME", length = 30, nullable = false)
    private String         username;

    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date           modificationTime;

    @Column(name = "VALUE", length = 2000, nullable = false)
    private String         value;

    @Column(name = "STREAMID", length = 22, nullable = false)
    private long           streamId;

    // No-arg constructor for the JPA provider when it rebuilds rows; application code uses the
    // public constructor.
    protected NodeSettingsEntry()
    {
    }

    // Stamps modificationTime from the current clock. The setters for value and username do not
    // touch it, so a caller changing a value must call setModificationTime itself to keep the
    // timestamp current.
    public NodeSettingsEntry(NodeId nodeId, StreamId streamId, String name, String value, String username)
    {
        id = new NodeSettingsPK(nodeId, name);
        // Unwraps the typed id to its raw long; a null streamId throws NullPointerException here.
        this.streamId = streamId.getValue();
        this.value = value;
        this.username = username;
        this.modificationTime = new Date();
    }

    public NodeSettingsPK getId()
    {
        return id;
    }

    public void setId(NodeSettingsPK id)
    {
        this.id = id;
    }

    public NodeId getNodeId()
    {
        return id.getNodeId();
    }

    public String getName()
    {
        return id.getName();
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public StreamId getStreamId()
    {
        return new StreamId(streamId);
    }

    @Override
    protected Serializable getEntityId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "NodeSettingsEntry [ name=" + id.getName() + ", value=" + value + ", nodeId=" + id.getNodeId().getValue() + "]";
    }

    // Scans in iteration order and returns the value of the first entry whose name equals
    // settingName (case-sensitive), or null when nothing matches or the collection is empty. With
    // entries timeout=30 and mode=fast, asking for "mode" gives "fast" and asking for "retries"
    // gives null.
    public static String getNodeSetting(String settingName, Collection<NodeSettingsEntry> nodeSettings)
    {
        for (NodeSettingsEntry setting : nodeSettings) {
            if (setting.getName().equals(settingName)) {
                return setting.getValue();
            }
        }
        return null;
    }

}
