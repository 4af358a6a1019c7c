/*
 * Embeddable composite key of a host name and a GMT timestamp. Its null-safe value equality gives
 * two samples from one host at the same instant one identity.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class HostCpuloadId implements Serializable {

  private String host;
  /**
   * This mapping names TIMEGMT, and HostCpuload's override restates the same column, so the two
   * agree.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "TIMEGMT", nullable = false)
  private Date timeGMT;

  public HostCpuloadId() {
  }

  public HostCpuloadId(String host, Date timeGMT) {
    this.host = host;
    this.timeGMT = timeGMT;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public Date getTimeGMT() {
    return timeGMT;
  }

  public void setTimeGMT(Date timeGMT) {
    this.timeGMT = timeGMT;
  }

  @Override
  public boolean equals(Object other) {
    if ((this == other)) {
      return true;
    }
    if ((other == null)) {
      return false;
    }
    if (!(other instanceof HostCpuloadId)) {
      return false;
    }
    HostCpuloadId castOther = (HostCpuloadId) other;

    // Host names match case-sensitively. Timestamps match through Date.equals, which compares
    // millisecond values. Two nulls count as equal.
    return ((this.getHost() == castOther.getHost())
            || (this.getHost() != null && castOther.getHost() != null && this.getHost().equals(castOther.getHost())))
            && ((this.getTimeGMT() == castOther.getTimeGMT())
            || (this.getTimeGMT() != null && castOther.getTimeGMT() != null && this.getTimeGMT().equals(castOther.getTimeGMT())));
  }

  @Override
  public int hashCode() {
    int result = 17;

    // A null host and a null time give 37*17 = 629, then 37*629 = 23273.
    result = 37 * result + (getHost() == null ? 0 : this.getHost().hashCode());
    result = 37 * result + (getTimeGMT() == null ? 0 : this.getTimeGMT().hashCode());
    return result;
  }
}
