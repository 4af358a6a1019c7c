/*
 * Represents a named group of work nodes belonging to a WorkStream, recording its configuration
 * name, node type and user. Members are stored through join table EL_WORK_GROUP_NODES. The
 * constructor copies the member list it receives, while setNodes and addNode work on the list
 * directly; unlike StreamVersion, nothing here sets a back-reference from members or the stream.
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

@Entity
@Table(name="EL_WORK_GROUPS")
public class WorkNodeGroup extends AbstractNodeGroup
{
  @ManyToOne
  @JoinColumn(name = "STREAMVERSIONID")
  private WorkStream stream;

  @OneToMany
  @JoinTable(
    name = "EL_WORK_GROUP_NODES", 
    joinColumns = @JoinColumn(name = "GROUPVERSIONID"),
    inverseJoinColumns = @JoinColumn(name = "NODEVERSIONID"))
  private List<WorkNode> nodes = new ArrayList<WorkNode>();

  // needed by Hibernate
  protected WorkNodeGroup() { }

  /**
   * Name, configuration name, type and user are stored through setters inherited from
   * AbstractNodeGroup.
   */
  public WorkNodeGroup(String name, String cfgName, List<WorkNode> nodes, NodeTypes.NodeType type, String username)
  {
    this.setCfgName(cfgName);
    this.setName(name);
    this.setNodes(new ArrayList<WorkNode>(nodes));
    this.setNodeType(type);
    this.setUsername(username);
  }

  @Override
  public List<WorkNode> getNodes()
  {
    return nodes;
  }

  public void setNodes(List<WorkNode> members)
  {
    // Stores the given list itself, so later changes by the caller show up here.
    this.nodes = members;
  }

  public void addNode(WorkNode member)
  {
    this.nodes.add(member);
  }
  
  public WorkStream getStream()
  {
    return stream;
  }
  
  /**
   * Only this side sets the group's stream; nothing here adds the group to the stream.
   */
  public void setStream(WorkStream stream)
  {
    this.stream = stream;
  }

}
