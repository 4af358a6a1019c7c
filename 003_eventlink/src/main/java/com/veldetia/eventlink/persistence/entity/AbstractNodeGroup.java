/*
 * JPA mapped superclass for versioned node groups. Each row is keyed by a sequence-generated group
 * version id and records name, configuration name, node type, user and modification time.
 * Subclasses supply the member nodes through getNodes. The node type is written in canonical form
 * through NodeTypes, but it is read back as the raw stored string.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.id.NodeGroupId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public abstract class AbstractNodeGroup extends AbstractEntity {

    @Id
    @SequenceGenerator(name = "EL_GROUPVERSIONID_GENERATOR", sequenceName = "EL_GROUPVERSIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_GROUPVERSIONID_GENERATOR")
    @Column(name = "GROUPVERSIONID")
    private long groupVersionId;

    /**
     * Declared non-null, like cfgName and nodeType, so generated schemas make these columns NOT
     * NULL.
     */
    @Column(name = "NAME", nullable = false)
    private String name;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "CFGNAME", nullable = false)
    private String cfgName;

    /**
     * This class has no persist callback, unlike AbstractNode, so callers set this time
     * themselves.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME")
    private Date modificationTime;

    @Column(name = "NODETYPE", nullable = false)
    private String nodeType;

    /**
     * Declared with length 30 for generated schemas.
     */
    @Column(name = "USERNAME", length = 30)
    private String username;

    @Override
    protected Serializable getEntityId() {
        return groupVersionId;
    }
    
    /**
     * @return nodes that are included in this group
     */
    public abstract List<? extends AbstractNode> getNodes();

    public NodeGroupId getGroupVersionId() {
        return new NodeGroupId(groupVersionId);
    }

    /**
     * Unwraps the id, so a null argument throws NullPointerException.
     */
    public void setGroupVersionId(NodeGroupId groupVersionId) {
        this.groupVersionId = groupVersionId.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getNodeType() {
        return nodeType;
    }

    /**
     * Wraps the single NodeType in NodeTypes and stores its canonical string. getNodeType returns
     * that string as it is, not a NodeTypes.
     */
    public void setNodeType(NodeTypes.NodeType nodeType) {
        this.nodeType = new NodeTypes(nodeType).toCanonicalString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", groupVersionId=" + groupVersionId + ", cfgName="
                + cfgName + "]";
    }

}
