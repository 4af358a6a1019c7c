/*
 * Embeddable composite key of a group version id and a node version id. It compares by value, so
 * link rows with the same pair share one identity.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class GroupNodeId implements Serializable {

  private long groupVersionId;
  private long nodeVersionId;

  public GroupNodeId() {
  }

  public GroupNodeId(long groupVersionId, long nodeVersionId) {
    this.groupVersionId = groupVersionId;
    this.nodeVersionId = nodeVersionId;
  }

  public long getGroupVersionId() {
    return this.groupVersionId;
  }

  public void setGroupVersionId(long groupVersionId) {
    this.groupVersionId = groupVersionId;
  }

  public long getNodeVersionId() {
    return this.nodeVersionId;
  }

  public void setNodeVersionId(long nodeVersionId) {
    this.nodeVersionId = nodeVersionId;
  }

  @Override
  public boolean equals(Object other) {
    if ((this == other)) {
      return true;
    }
    if ((other == null)) {
      return false;
    }
    // instanceof, unlike the getClass() check in ExecutionHourId, lets a subclass instance equal
    // this one.
    if (!(other instanceof GroupNodeId)) {
      return false;
    }
    GroupNodeId castOther = (GroupNodeId) other;

    // Each id pair matches exactly when the two values are numerically equal; the boxed equals
    // branch runs only after == has failed.
    return ((this.getGroupVersionId() == castOther.getGroupVersionId())
            || (Long.valueOf(this.getGroupVersionId()).equals(castOther.getGroupVersionId())))
            && ((this.getNodeVersionId() == castOther.getNodeVersionId())
            || (Long.valueOf(this.getNodeVersionId()).equals(castOther.getNodeVersionId())));
  }

  @Override
  public int hashCode() {
    int result = 17;

    // With ids 1 and 2: 37*17+1 = 630, then 37*630+2 = 23312.
    result = 37 * result + Long.valueOf(this.getGroupVersionId()).hashCode();
    result = 37 * result + Long.valueOf(this.getNodeVersionId()).hashCode();
    return result;
  }
}
