/*
 * JPA mapped superclass for node rows. Each row is keyed by a sequence-generated node version id
 * and also holds a separate node id, name, host, type, flags, scalability, and lazy links to a
 * Configuration and an Application. Type, flags and scalability are stored as strings; the
 * accessors convert them to NodeTypes, NodeFlags and Scalability. Subclasses supply params, links
 * and libraries, which findParam and hasIncomingLink read. setConfiguration also copies the
 * configuration's type and flags onto the node, and a pre-persist callback stamps the modification
 * time.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Scalability;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.id.AppVersionId;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.streams.NodeLink;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public abstract class AbstractNode extends AbstractEntity {
    /**
     * allocationSize 1 makes the provider draw one sequence value for each new row instead of
     * reserving a block of values.
     */
    @Id
    @SequenceGenerator(name = "EL_NODEVERSIONID_GENERATOR", sequenceName = "EL_NODEVERSIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_NODEVERSIONID_GENERATOR")
    @Column(name = "NODEVERSIONID")
    private long nodeVersionId;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "DESTINATIONID")
    private String destinationId;

    @Column(name = "HOST")
    private String host;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME")
    private Date modificationTime;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NODEFLAGS")
    private String nodeFlags;

    /**
     * Not generated: the full constructor sets it from a NodeId, while the no-argument constructor
     * leaves it at 0.
     */
    @Column(name = "NODEID")
    private long nodeId;

    @Column(name = "NODETYPE")
    private String nodeType;

    @Column(name = "SCALABILITY")
    // Scalability stored as its DB char
    private String scalability;

    @Column(name = "SCALABILITYHASHFIELDS")
    private String scalabilityHashFields;

    @Column(name = "SOURCEID")
    private String sourceId;

    @Column(name = "USERNAME")
    private String userName;

    /**
     * Lazy association. getCfgVersionId, isMultiNe and getConfiguration go through it and can
     * trigger its load.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CFGVERSIONID")
    private Configuration configuration;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "APPVERSIONID")
    private Application application;
    

    /**
     * No-argument constructor that JPA uses to instantiate rows.
     */
    protected AbstractNode() {
    }

    /**
     * nodeType, nodeFlags and nodeId are dereferenced, so passing null for any of them throws
     * NullPointerException. Unlike setConfiguration, this constructor stores cfg without copying
     * its type and flags, so the values passed here are the ones kept.
     */
    protected AbstractNode(Configuration cfg, NodeTypes nodeType, NodeFlags nodeFlags, String name, NodeId nodeId,
            String userName, String host) {
        this.configuration = cfg;
        this.nodeType = nodeType.toCanonicalString();
        this.nodeFlags = nodeFlags.toDB();
        this.userName = userName;
        this.name = name;

        this.nodeId = nodeId.getValue();
        this.host = host;
    }

    @Override
    protected Serializable getEntityId() {
        return nodeVersionId;
    }

    public NodeVersionId getNodeVersionId() {
        return new NodeVersionId(nodeVersionId);
    }

    public void setNodeVersionId(long nodeversionid) {
        this.nodeVersionId = nodeversionid;
    }

    /**
     * Returns null when no application is linked; otherwise returns the application's version id.
     */
    public AppVersionId getAppVersionId() {
        return application != null ? application.getVersionId() : null;
    }
    
    public CfgVersionId getCfgVersionId() {
        return configuration != null ? configuration.getVersionId() : null;
    }

    public abstract List<NodeParam> getParams();

    public abstract List<NodeLink> getLinks();
    
    public abstract List<Library> getLibraries();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new NodeFlags from the stored string on every call; isSchedulable reads through
     * this getter.
     */
    public NodeFlags getNodeFlags() {
        return NodeFlags.create(nodeFlags);
    }

    public boolean isSchedulable() {
        return getNodeFlags().isSchedulable();
    }

    public void setNodeFlags(NodeFlags nodeFlags) {
        this.nodeFlags = nodeFlags != null ? nodeFlags.toDB() : null;
    }

    public NodeId getNodeId() {
        return new NodeId(nodeId);
    }

    public NodeTypes getNodeType() {
        return new NodeTypes(nodeType);
    }

    public void setNodeType(NodeTypes nodeType) {
        this.nodeType = nodeType != null ? nodeType.toCanonicalString() : null;
    }

    /**
     * Decodes only the first character of the stored string. An empty string would throw
     * StringIndexOutOfBoundsException.
     */
    public Scalability getScalability() {
        return scalability != null ? Scalability.fromDbChar(scalability.charAt(0)) : null;
    }

    public void setScalability(Scalability scalability) {
        this.scalability = scalability != null ? Character.toString(scalability.toDbChar()) : null;
    }

    public String getScalabilityHashFields() {
        return scalabilityHashFields;
    }

    public void setScalabilityHashFields(String scalabilityHashFields) {
        this.scalabilityHashFields = scalabilityHashFields;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Base nodes answer null; subclasses may override this.
     */
    public NodeId getRemoteNodeId() {
        return null;
    }

    /*
     * Update modificationTime property on persist
     */
    @PrePersist
    void updateModificationTime() {
        // Runs before insert and overwrites any time set through setModificationTime. No update
        // callback is declared, so later changes keep the stored time unless it is set by hand.
        this.modificationTime = new Date();
    }

    public NodeParam findParam(String paramName) {
        return Parameter.findByName(getParams(), paramName);
    }

    public abstract void addLink(NodeLink link);
    
    /**
     * Scans the subclass's links in order and returns true at the first input link written by
     * srcNodeId. It returns false when there are no links or none match, and output links are
     * never counted.
     */
    public boolean hasIncomingLink(NodeId srcNodeId) {
        for (NodeLink link : getLinks()) {
            if (link.isInputLink() && link.getWritingNodeId().equals(srcNodeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Reads only plain fields, so printing a node never touches the lazy configuration or
        // application.
        return getClass().getSimpleName() + " [name=" + name + ", nodeVersionId=" + nodeVersionId + ", nodeId="
                + nodeId + "]";
    }


    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Order matters: this overwrites nodeType and nodeFlags from cfg, so set either one after this
     * call if it must differ. Passing null clears both columns.
     */
    public void setConfiguration(Configuration cfg) {
        this.configuration = cfg;
        setNodeType(cfg != null ? cfg.getNodeType() : null);
        setNodeFlags(cfg != null ? cfg.getNodeFlags() : null);
    }


    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Reads the flags of the linked configuration, not this node's own nodeFlags column. Returns
     * false when no configuration is set.
     */
    public boolean isMultiNe() {
        Configuration cfg = getConfiguration();
        if (cfg != null) {
            return cfg.getNodeFlags().isMultiNe();
        }
        return false;
    }

    /**
     * Returns the first node, in iteration order, whose NodeId equals nodeId, or null when none
     * matches.
     */
    public static <N extends AbstractNode> N findNode(Iterable<N> nodes, NodeId nodeId) {
        for (N node : nodes) {
            if (node.getNodeId().equals(nodeId)) {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Searches the same way by name. A node with a null name throws NullPointerException, while a
     * null nodeName simply finds no match.
     */
    public static <N extends AbstractNode> N findNode(Iterable<N> nodes, String nodeName) {
        for (N node : nodes) {
            if (node.getName().equals(nodeName)) {
                return node;
            }
        }
        return null;
    }
}
