/*
 * Entity for a versioned group row in EL_GROUPS, identified by a sequence-generated groupVersionId
 * and tied to a stream version by streamVersionId. Its nodeVO set is a lazy many-to-many over the
 * EL_GROUP_NODES join table. GroupNode maps that same table row by row, so links held here and
 * GroupNode rows describe the same data. The class defines no equals or hashCode, so instances
 * compare by identity.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy=false)
@Table(name = "EL_GROUPS")
public class Group implements Serializable {

  @Id
  @SequenceGenerator(name = "EL_GROUPVERSIONID_GENERATOR", sequenceName = "EL_GROUPVERSIONID_SEQ", allocationSize = 1)
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_GROUPVERSIONID_GENERATOR")
  @Column(name = "GROUPVERSIONID", unique = true, nullable = false)
  private long groupVersionId;
  @Column(name = "STREAMVERSIONID", nullable = false)
  private long streamVersionId;
  @Column(name = "NAME", nullable = false, length = 50)
  private String name;
  @Column(name = "DESCRIPTION", length = 2000)
  private String description;
  @Column(name = "NODETYPE", nullable = false, length = 16)
  private String nodeType;
  @Column(name = "CFGNAME", nullable = false, length = 50)
  private String cfgName;
  @Column(name = "USERNAME", nullable = false, length = 30)
  private String userName;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "MODIFICATIONTIME", nullable = false)
  private Date modificationTime;
  /**
   * LAZY means the nodes load only when the set is first read, which needs the owning Hibernate
   * session still open. updatable = false on both join columns keeps Hibernate from rewriting the
   * key values of an existing link row.
   */
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(name = "EL_GROUP_NODES", joinColumns = {
    @JoinColumn(name = "GROUPVERSIONID", nullable = false, updatable = false)},
  inverseJoinColumns =
  @JoinColumn(name = "NODEVERSIONID", nullable = false, updatable = false))
  private Set<NodeVO> nodeVO = new HashSet<NodeVO>(0);

  public Group() {
  }

  /**
   * Takes exactly the columns marked nullable = false; description and the node set are left for
   * the setters.
   */
  public Group(long groupVersionId, long streamVersionId, String name, String nodeType, String cfgName, String userName, Date modificationTime) {
    this.groupVersionId = groupVersionId;
    this.streamVersionId = streamVersionId;
    this.name = name;
    this.nodeType = nodeType;
    this.cfgName = cfgName;
    this.userName = userName;
    this.modificationTime = modificationTime;
  }

  public long getGroupVersionId() {
    return groupVersionId;
  }

  public void setGroupVersionId(long groupVersionId) {
    this.groupVersionId = groupVersionId;
  }

  public long getStreamVersionId() {
    return streamVersionId;
  }

  public void setStreamVersionId(long streamVersionId) {
    this.streamVersionId = streamVersionId;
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

  public String getNodeType() {
    return nodeType;
  }

  public void setNodeType(String nodeType) {
    this.nodeType = nodeType;
  }

  public String getCfgName() {
    return cfgName;
  }

  public void setCfgName(String cfgName) {
    this.cfgName = cfgName;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public Date getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(Date modificationTime) {
    this.modificationTime = modificationTime;
  }

  public Set<NodeVO> getNodeVO() {
    return nodeVO;
  }

  public void setNodeVO(Set<NodeVO> nodeVO) {
    this.nodeVO = nodeVO;
  }
}
