/*
 * Maps rows of EL_V_NEMO_ALL_NODES to one flat record per node that combines node, stream and
 * group ids and names with a node status, a monitored code and six binary payload columns. Callers
 * load instances through the four named queries, which filter on the single-character monitored
 * and nodeType columns, and then read values through plain accessors. Only isMonitored interprets
 * the stored data.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.network_model.NodeStatusEnum;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "EL_V_NEMO_ALL_NODES")
@NamedQueries(
{
        // Each query compares a char column with a literal, so stored codes must be exactly
        // 'Y'/'N' for monitored and 'C'/'D' for nodeType. A row with any other code, such as
        // lowercase 'y', is returned by none of the four queries.
        @NamedQuery(name = "NetworkModelNodeStatus.findMonitoredNodes", query = "SELECT s FROM NetworkModelNodeStatus s WHERE s.monitored='Y'"),
        @NamedQuery(name = "NetworkModelNodeStatus.findUnMonitoredNodes", query = "SELECT s FROM NetworkModelNodeStatus s WHERE s.monitored='N'"),
        @NamedQuery(name = "NetworkModelNodeStatus.findCollectors", query = "SELECT s FROM NetworkModelNodeStatus s WHERE s.nodeType='C'"),
        @NamedQuery(name = "NetworkModelNodeStatus.findDistributors", query = "SELECT s FROM NetworkModelNodeStatus s WHERE s.nodeType='D'")
})
public class NetworkModelNodeStatus extends AbstractEntity
{
    // The node id alone is the primary key, so two rows with the same NODEID but different
    // NODEVERSIONID would share one entity identity within a persistence context.
    @Id
    @Column(name = "NODEID")
    private Long nodeId;

    @Column(name = "NODEVERSIONID")
    private Long nodeVersionId;

    @Column(name = "NODENAME")
    private String nodeName;

    @Column(name = "NODETYPE")
    private char nodeType;

    // No @Enumerated is given, so JPA stores the enum by ordinal, its default. Reordering the
    // NodeStatusEnum constants would change how existing values are read.
    @Column(name = "NODESTATUS")
    private NodeStatusEnum nodeStatus;

    @Column(name = "STREAMID")
    private Long streamId;

    @Column(name = "STREAMVERSIONID")
    private Long streamVersionId;

    @Column(name = "STREAMNAME")
    private String streamName;

    @Column(name = "GROUPID")
    private Long groupId;

    @Column(name = "GROUPNAME")
    private String groupName;

    @Column(name = "MONITORED")
    private char monitored;

    // Each of the six @Lob columns is fetched eagerly, so every query above loads all payloads
    // with each row, even when a caller only needs ids or names.
    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "PARAMXSD")
    private byte[] paramXsd;

    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "PARAMXML")
    private byte[] paramXml;

    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "TRANSFERXSD")
    private byte[] transferXsd;

    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "TRANSFERXML")
    private byte[] transferXml;

    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "CUSTOMPARAMXML")
    private byte[] customParamXml;

    @Basic(fetch = FetchType.EAGER)
    @Lob
    @Column(name = "TRANSFERXSL")
    private byte[] transferXsl;


    // Returns the @Id value, so the identity given to AbstractEntity is the node id, not the node
    // version id.
    @Override
    protected Serializable getEntityId()
    {
        return this.nodeId;
    }

    public Long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(Long nodeId)
    {
        this.nodeId = nodeId;
    }

    public Long getNodeVersionId()
    {
        return nodeVersionId;
    }

    public void setNodeVersionId(Long nodeVersionId)
    {
        this.nodeVersionId = nodeVersionId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public char getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(char nodeType)
    {
        this.nodeType = nodeType;
    }

    public NodeStatusEnum getNodeStatus()
    {
        return nodeStatus;
    }

    public void setNodeStatus(NodeStatusEnum nodeStatus)
    {
        this.nodeStatus = nodeStatus;
    }

    public Long getStreamId()
    {
        return streamId;
    }

    public void setStreamId(Long streamId)
    {
        this.streamId = streamId;
    }

    public Long getStreamVersionId()
    {
        return streamVersionId;
    }

    public void setStreamVersionId(Long streamVersionId)
    {
        this.streamVersionId = streamVersionId;
    }

    public String getStreamName()
    {
        return streamName;
    }

    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }

    public Long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public char getMonitored()
    {
        return monitored;
    }

    public boolean isMonitored() { return this.monitored == 'Y'; }

    public void setMonitored(char monitored)
    {
        this.monitored = monitored;
    }

    // Returns the entity's own array rather than a copy, so writing into the returned bytes
    // changes the entity. The other five byte[] getters work the same way, and the setters store
    // the caller's array directly.
    public byte[] getParamXsd()
    {
        return paramXsd;
    }

    public void setParamXsd(byte[] paramXsd)
    {
        this.paramXsd = paramXsd;
    }

    public byte[] getParamXml()
    {
        return paramXml;
    }

    public void setParamXml(byte[] paramXml)
    {
        this.paramXml = paramXml;
    }

    public byte[] getTransferXsd()
    {
        return transferXsd;
    }

    public void setTransferXsd(byte[] transferXsd)
    {
        this.transferXsd = transferXsd;
    }

    public byte[] getTransferXml()
    {
        return transferXml;
    }

    public void setTransferXml(byte[] transferXml)
    {
        this.transferXml = transferXml;
    }

    public byte[] getCustomParamXml()
    {
        return customParamXml;
    }

    public void setCustomParamXml(byte[] customParamXml)
    {
        this.customParamXml = customParamXml;
    }

    public byte[] getTransferXsl()
    {
        return transferXsl;
    }

    public void setTransferXsl(byte[] transferXsl)
    {
        this.transferXsl = transferXsl;
    }

}
