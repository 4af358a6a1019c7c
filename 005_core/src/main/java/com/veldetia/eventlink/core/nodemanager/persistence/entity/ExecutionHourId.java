/*
 * Embeddable composite key that pairs an execution id with a timestamp slot. It compares by value,
 * so two instances built from the same pair match in hash-based collections and as an identifier.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class ExecutionHourId implements Serializable {

  private long executionId;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "TIMESLOT")
  private Date timeSlot;

  public long getExecutionId() {
    return executionId;
  }

  public void setExecutionId(long executionId) {
    this.executionId = executionId;
  }

  public Date getTimeSlot() {
    return timeSlot;
  }

  public void setTimeSlot(Date timeSlot) {
    this.timeSlot = timeSlot;
  }

  @Override
  public int hashCode() {
    // With executionId 5 and a null timeSlot: 29*7+5 = 208, then 29*208+0 = 6032.
    int hash = 7;
    hash = 29 * hash + (int) (this.executionId ^ (this.executionId >>> 32));
    hash = 29 * hash + (this.timeSlot != null ? this.timeSlot.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Uses getClass() rather than instanceof, so an instance of a subclass never equals an
    // ExecutionHourId.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final ExecutionHourId other = (ExecutionHourId) obj;
    if (this.executionId != other.executionId) {
      return false;
    }
    if (this.timeSlot != other.timeSlot && (this.timeSlot == null || !this.timeSlot.equals(other.timeSlot))) {
      return false;
    }
    return true;
  }
}
