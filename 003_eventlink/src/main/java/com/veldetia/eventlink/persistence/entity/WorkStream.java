/*
 * Persists an editable working copy of a stream version: a named set of nodes, node groups and
 * parameters tied to a Stream, plus the id and version number of the stream version it came from.
 * The constructor copies the name from the Stream once, and after that only setName changes it.
 * Nodes and groups point back here through their own stream field. Each of their setters copies
 * the given elements into the mapped list and relinks every child, and cascade with orphan removal
 * deletes dropped children on save. Links live on the nodes; removeAllLinks and addDisabledLink
 * work through them.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.streams.NodeLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Counts the work streams that belong to the stream whose streamId is bound as the first
 * positional parameter.
 */
@NamedQueries({
  @NamedQuery(name = "WorkStream.countForStream", query = "select count(ws) from WorkStream ws where ws.stream.streamId = ?1") })
@Entity
@Table(name = "EL_WORK_STREAMS")
public class WorkStream extends AbstractStreamVersion<WorkNode, WorkNodeGroup> {

  // Stored as a raw number and wrapped in a StreamVersionId by the accessors; null means no origin
  // is recorded, in both directions.
  @Column(name = "ORIGINALSTREAMVERSIONID")
  private Long originalStreamVersionId;
  @Column(name = "ORIGINALVERSION")
  private Integer originalVersion;
  @Column(name = "NAME")
  private String name;
  @OneToMany(mappedBy = "stream", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<WorkNode> nodes = new ArrayList<WorkNode>();
  @ElementCollection
  @CollectionTable(name = "EL_WORK_STREAM_PARAMS", joinColumns = @JoinColumn(name="STREAMVERSIONID"))
  private List<StreamParam> params = new ArrayList<StreamParam>();
  @OneToMany(mappedBy = "stream", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<WorkNodeGroup> groups = new ArrayList<WorkNodeGroup>();

  protected WorkStream() {
  }

  public WorkStream(Stream stream, String defaultHost, String userName) {
    super(stream, defaultHost, userName);
    this.name = stream.getName();
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public List<WorkNode> getNodes() {
    return Collections.unmodifiableList(nodes);
  }

  // Keeps the mapped list instance and refills it instead of replacing it, so the persistence
  // provider can see which nodes were removed and delete them as orphans. The argument must not be
  // a view of this list, such as the result of getNodes, because clear would empty it before
  // addAll copies from it.
  public void setNodes(List<WorkNode> nodes) {
    this.nodes.clear();
    this.nodes.addAll(nodes);
    for (WorkNode workNode : nodes) {
      workNode.setStream(this);
    }
  }

  @Override
  public List<WorkNodeGroup> getGroups() {
    // Unlike getNodes and getParams, returns the live mapped list rather than an unmodifiable
    // view.
    return groups;
  }

  public void setGroups(List<WorkNodeGroup> groups) {
    this.groups.clear();
    this.groups.addAll(groups);
    for (WorkNodeGroup group : groups) {
      group.setStream(this);
    }
  }

  @Override
  public List<StreamParam> getParams() {
    return Collections.unmodifiableList(params);
  }

  public void setParams(List<StreamParam> params) {
    this.params = params;
  }

  public StreamVersionId getOriginalStreamVersionId() {
    return originalStreamVersionId != null ? new StreamVersionId(originalStreamVersionId) : null;
  }

  public void setOriginalStreamVersionId(StreamVersionId originalStreamVersionId) {
    this.originalStreamVersionId = originalStreamVersionId != null ? originalStreamVersionId.getValue() : null;
  }

  public Integer getOriginalVersion() {
    return originalVersion;
  }

  public void setOriginalVersion(Integer originalVersion) {
    this.originalVersion = originalVersion;
  }

  // Scans in list order and returns the first parameter whose name equals the argument, or null if
  // none does; a null argument never matches.
  public StreamParam findParam(String name) {
    for (StreamParam param : params) {
      if (param.getName().equals(name)) {
        return param;
      }
    }
    return null;
  }

  public void removeAllLinks() {
    for (WorkNode workNode : nodes) {
      workNode.removeAllLinks();
    }
  }

  // Adds to the given node an outgoing link that is already marked removed, with no type, copy
  // number 0 and the given user.
  public void addDisabledLink(NodeId srcNodeId, String linkName, String userName) {
    WorkNode srcNode = getNode(srcNodeId);
    NodeLink link = new NodeLink(linkName, srcNodeId);
    link.setDirection(NodeLink.LinkDirection.OUT);
    link.setType(null);
    link.setLinkCopyNumber(0);
    link.setUsername(userName);
    link.setRemoved(true);
    srcNode.addLink(link);
  }

  @Override
  public String toString() {
    return "WorkStream ["
            + "name=" + name
            + ", streamVersionId=" + getStreamVersionId()
            + ", streamId=" + getStreamId()
            + "]";
  }
}
