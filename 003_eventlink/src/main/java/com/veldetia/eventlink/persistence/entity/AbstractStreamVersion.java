/*
 * Holds the columns that a released and a workspace stream version share, while each subclass maps
 * its own nodes, node groups and parameters and hands them out through the abstract getters. The
 * node lookups search whatever list getNodes returns, so they see exactly the subclass's nodes.
 * Identity comes from the sequence id through AbstractEntity, where an id of 0 marks a version not
 * yet saved.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;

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
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Base of a stream version, released (StreamVersion) or in a user's workspace (WorkStream): the
 * stream it belongs to, its default host, description, user and modification time, and its nodes,
 * node groups and parameters.
 */
@MappedSuperclass
public abstract class AbstractStreamVersion<N extends AbstractNode, NG extends AbstractNodeGroup> extends AbstractEntity {

  /**
   * Drawn from EL_STREAMVERSIONID_SEQ one value per insert (allocationSize 1); it stays 0 until
   * the version is persisted.
   */
  @Id
  @SequenceGenerator(name = "EL_STREAMVERSIONID_GENERATOR", sequenceName = "EL_STREAMVERSIONID_SEQ", allocationSize = 1)
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_STREAMVERSIONID_GENERATOR")
  @Column(name = "STREAMVERSIONID")
  private long streamVersionId;

  /**
   * A required column; getStreamId and getName dereference it, so on a version whose stream is
   * null they throw NullPointerException.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "STREAMID", nullable = false)
  private Stream stream;

  @Column(name = "DEFAULTHOST", nullable = false, length = 100)
  private String defaultHost;

  @Column(name = "DESCRIPTION", length = 2000)
  private String description;

  @Column(name = "USERNAME", nullable = false, length = 30)
  private String userName;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "MODIFICATIONTIME", nullable = false)
  private Date modificationTime;

  /**
   * Leaves every field unset for the persistence provider to fill.
   */
  protected AbstractStreamVersion() {
  }

  /**
   * The modification time is the creation instant.
   */
  protected AbstractStreamVersion(Stream stream, String defaultHost, String userName) {
    this.stream = stream;
    this.defaultHost = defaultHost;
    this.userName = userName;
    this.modificationTime = new Date();
  }

  @Override
  protected Serializable getEntityId() {
    // Boxes the raw long; before the version is persisted this is 0, which AbstractEntity treats
    // as unsaved.
    return streamVersionId;
  }

  public StreamVersionId getStreamVersionId() {
    // Builds a new wrapper on each call; an unsaved version yields one around 0.
    return new StreamVersionId(streamVersionId);
  }

  public Stream getStream() {
    return stream;
  }

  public void setStream(Stream stream) {
    this.stream = stream;
  }

  public StreamId getStreamId() {
    return stream.getStreamId();
  }

  /**
   * The stream's name.
   */
  public String getName() {
    return stream.getName();
  }

  public String getDefaultHost() {
    return defaultHost;
  }

  public String getUserName() {
    return userName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Date getModificationTime() {
    return modificationTime;
  }

  /**
   * Overwrites the instant the constructor set; nothing in this class updates it when other fields
   * change.
   */
  public void setModificationTime(Date modificationTime) {
    this.modificationTime = modificationTime;
  }

  public abstract List<StreamParam> getParams();

  public abstract List<N> getNodes();

  public abstract List<NG> getGroups();

  /**
   * The node with that id, or null.
   */
  public N findNode(NodeId nodeId) {
    return AbstractNode.findNode(getNodes(), nodeId);
  }

  /**
   * The node with that name, or null.
   */
  public N findNode(String nodeName) {
    return AbstractNode.findNode(getNodes(), nodeName);
  }

  public N getNode(NodeId nodeId) {
    // Same lookup as findNode(NodeId), so it gives null for an unknown id rather than failing.
    return findNode(nodeId);
  }

}
