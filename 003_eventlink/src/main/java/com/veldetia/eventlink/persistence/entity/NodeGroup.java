/*
 * Persists a named group of nodes of one node type within a stream version, linking member nodes
 * through the EL_GROUP_NODES join table. The public constructor fills the inherited fields and
 * copies the given node list, while setNodes and getNodes share the list directly.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NodeTypes;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Entity representing a node group.
 */
@Entity
@Table(name = "EL_GROUPS")
public class NodeGroup extends AbstractNodeGroup
{

    @ManyToOne
    @JoinColumn(name = "STREAMVERSIONID")
    private StreamVersion streamVersion;
    @OneToMany
    @JoinTable(name = "EL_GROUP_NODES", joinColumns =
    {
            @JoinColumn(name = "GROUPVERSIONID")
    }, inverseJoinColumns =
    {
            @JoinColumn(name = "NODEVERSIONID")
    })
    private List<Node> nodes = new ArrayList<Node>();

    protected NodeGroup()
    {
        super();
    }

    /**
     * Copies nodes, so later changes to the caller's list do not alter the group. The stream
     * version stays unset until setStreamVersion is called.
     */
    public NodeGroup(String name, String cfgName, List<Node> nodes, NodeTypes.NodeType type, String username)
    {
        setCfgName(cfgName);
        setName(name);
        setNodes(new ArrayList<Node>(nodes));
        setNodeType(type);
        setUsername(username);
    }

    @Override
    public List<Node> getNodes()
    {
        return nodes;
    }

    /**
     * Stores the caller's list without copying, so addNode and the caller then modify the same
     * list.
     */
    public void setNodes(List<Node> nodes)
    {
        this.nodes = nodes;
    }

    public void addNode(Node node)
    {
        this.nodes.add(node);
    }

    public void setStreamVersion(StreamVersion streamVersion)
    {
        this.streamVersion = streamVersion;
    }


}
