/*
 * Represents a node in the editable work layer, tied to a WorkStream and carrying its libraries,
 * links to other nodes and parameters. Node type, flags, name, id, user and host are kept by
 * AbstractNode; the short constructors take type and flags from the configuration and leave the
 * host null when none is given. The setters store the lists they receive as they are, without
 * copying, so callers share them with the entity.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.NodeLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 *  The work layer representation of a node.
 */
@Entity
@Table(name = "EL_WORK_NODES")
public class WorkNode extends AbstractNode
{
  /**
   * Libraries are linked through join table EL_WORK_LIBS_IN_NODES; the default is an immutable
   * empty list until setLibraries replaces it.
   */
  @OneToMany
  @JoinTable(
    name = "EL_WORK_LIBS_IN_NODES", 
    joinColumns = @JoinColumn(name = "NODEVERSIONID"),
    inverseJoinColumns = @JoinColumn(name = "LIBVERSIONID"))
  private List<Library> libraries = Collections.emptyList();

  /**
   * Owning side of the link to the work stream, stored in column STREAMVERSIONID.
   */
  @ManyToOne
  @JoinColumn(name = "STREAMVERSIONID")
  private WorkStream stream;

  /** A list of possible links to other nodes in the same stream. */
  @ElementCollection
  @CollectionTable(name = "EL_WORK_NODE_LINKS", joinColumns = @JoinColumn(name = "NODEVERSIONID"))
  private List<NodeLink> links = new ArrayList<NodeLink>();

  /**
   * Starts as an immutable empty list, so parameters must be supplied through setParams.
   */
  @ElementCollection
  @CollectionTable(name = "EL_WORK_NODE_PARAMS", joinColumns = @JoinColumn(name = "NODEVERSIONID"))
  private List<NodeParam> params = Collections.emptyList();

  // needed by Hibernate
  protected WorkNode()
  { }

  public WorkNode(Configuration cfg, NodeTypes nodeType, NodeFlags nodeFlags, String name, NodeId nodeId, String username)
  {
    // No host is given, so null is passed on.
    super(cfg, nodeType, nodeFlags, name, nodeId, username, null);
  }

  public WorkNode(Configuration cfg, NodeTypes nodeType, NodeFlags nodeFlags, String name, NodeId nodeId, String username, String host)
  {
    super(cfg, nodeType, nodeFlags, name, nodeId, username, host);
  }

  public WorkNode(Configuration cfg, String name, NodeId nodeId, String username, String host)
  {
    // Type and flags are read from the configuration.
    this(cfg, cfg.getNodeType(), cfg.getNodeFlags(), name, nodeId, username, host);
  }

  public WorkNode(Configuration cfg, String name, NodeId nodeId, String username)
  {
    this(cfg, cfg.getNodeType(), cfg.getNodeFlags(), name, nodeId, username, null);
  }

  @Override
  public List<Library> getLibraries()
  {
    return libraries;
  }

  public void setLibraries(List<Library> libraries)
  {
    this.libraries = libraries;
  }

  public WorkStream getStream()
  {
    return stream;
  }

  public void setStream(WorkStream stream)
  {
    this.stream = stream;
  }

  @Override
  public List<NodeLink> getLinks()
  {
    return links;
  }

  public void setLinks(List<NodeLink> links)
  {
    this.links = links;
  }

  @Override
  public List<NodeParam> getParams()
  {
    return params;
  }
  
  public void setParams(List<NodeParam> params)
  {
    this.params = params;
  }
  
  @Override
  public void addLink(NodeLink link)
  {
    // Appends to the current list, which is mutable by default but may be whatever list setLinks
    // stored.
    links.add(link);
  }

  public void removeAllLinks()
  {
    // Empties the list in place, so any holder of the same list sees it empty too.
    this.links.clear();
  }
}
