/*
 * Composite key for ExecutionFile: an execution id, a timestamp time slot and an input id. Equals
 * and hashCode cover all three parts, so Hibernate can match keys by value.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class ExecutionFileId implements Serializable {
	private long executionId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMESLOT")
	private Date timeSlot;
	
	private String inputId;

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

	public String getInputId() {
		return inputId;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Folds the long into an int the same way Long.hashCode does. For id 2 with a null slot
		// and a null input, 47*5+2 is 237, 47*237 is 11139 and 47*11139 is 523533.
		hash = 47 * hash + (int) (this.executionId ^ (this.executionId >>> 32));
		hash = 47 * hash + (this.timeSlot != null ? this.timeSlot.hashCode() : 0);
		hash = 47 * hash + (this.inputId != null ? this.inputId.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance never equals an instance of a subclass. Slots are
		// then compared with Date.equals and inputs with String.equals, and two nulls count as
		// equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ExecutionFileId other = (ExecutionFileId) obj;
		if (this.executionId != other.executionId) {
			return false;
		}
		if (this.timeSlot != other.timeSlot && (this.timeSlot == null || !this.timeSlot.equals(other.timeSlot))) {
			return false;
		}
		if ((this.inputId == null) ? (other.inputId != null) : !this.inputId.equals(other.inputId)) {
			return false;
		}
		return true;
	}
}
