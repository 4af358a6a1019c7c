/*
 * Embeddable composite key of a group version id and a parameter name. Its null-safe value
 * equality means each parameter name identifies one row per group version.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class GroupParamId implements Serializable {

  private long groupVersionId;
  private String parameter;

  public GroupParamId() {
  }

  public GroupParamId(long groupVersionId, String parameter) {
    this.groupVersionId = groupVersionId;
    this.parameter = parameter;
  }

  public long getGroupVersionId() {
    return this.groupVersionId;
  }

  public void setGroupVersionId(long groupVersionId) {
    this.groupVersionId = groupVersionId;
  }

  public String getParameter() {
    return this.parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  @Override
  public boolean equals(Object other) {
    if ((this == other)) {
      return true;
    }
    if ((other == null)) {
      return false;
    }
    if (!(other instanceof GroupParamId)) {
      return false;
    }
    GroupParamId castOther = (GroupParamId) other;

    // Parameter names match when both are the same reference, including both null, or when both
    // are non-null and equal by String.equals, which is case-sensitive.
    return ((this.getGroupVersionId() == castOther.getGroupVersionId())
            || (Long.valueOf(this.getGroupVersionId()).equals(castOther.getGroupVersionId())))
            && ((this.getParameter() == castOther.getParameter())
            || (this.getParameter() != null && castOther.getParameter() != null && this.getParameter().equals(castOther.getParameter())));
  }

  @Override
  public int hashCode() {
    int result = 17;

    result = 37 * result + Long.valueOf(this.getGroupVersionId()).hashCode();
    // A null name adds 0: groupVersionId 3 with no name gives 37*17+3 = 632, then 37*632 = 23384.
    result = 37 * result + (getParameter() == null ? 0 : this.getParameter().hashCode());
    return result;
  }
}
