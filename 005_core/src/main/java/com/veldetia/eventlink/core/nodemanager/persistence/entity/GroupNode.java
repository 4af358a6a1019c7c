/*
 * Entity that maps each row of the EL_GROUP_NODES link table as its own object, keyed by the group
 * and node version ids held in GroupNodeId; the same table backs Group's nodeVO set.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_GROUP_NODES")
public class GroupNode implements Serializable {

  @EmbeddedId
  @AttributeOverrides({
    @AttributeOverride(name = "groupVersionId", column = @Column(name = "GROUPVERSIONID", nullable = false, precision = 22, scale = 0)),
    @AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0))})
  private GroupNodeId id;

  public GroupNode() {
  }

  public GroupNode(GroupNodeId id) {
    this.id = id;
  }

  public GroupNodeId getId() {
    return id;
  }

  public void setId(GroupNodeId id) {
    this.id = id;
  }
}
