/*
 * Composite primary key embedded in ReportingCounter, made of a node id, an out/rejected-store
 * string and an audit timestamp. It is Serializable and defines equals and hashCode over all three
 * parts, because JPA compares composite identifiers by value to match rows with the entities it
 * already holds.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class ReportingCounterId implements Serializable {

	/**
	 * Because this is a primitive, an unset node id is 0 rather than null.
	 */
	private long nodeId;
	private String outRejectedStore;
	/**
	 * TIMESTAMP keeps the time of day as well as the date, so two slots on the same day remain
	 * distinct keys.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="AUDITSLOTSYSTEM", nullable = false)
	private Date auditSlotSystem;


	public ReportingCounterId() {
	}


	public ReportingCounterId(long nodeId, String outRejectedStore, Date auditSlotSystem) {
		this.nodeId = nodeId;
		this.outRejectedStore = outRejectedStore;
		this.auditSlotSystem = auditSlotSystem;
	}

	
	public long getNodeId() {
		return nodeId;
	}


	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}


	public String getOutRejectedStore() {
		return outRejectedStore;
	}

	public void setOutRejectedStore(String outRejectedStore) {
		this.outRejectedStore = outRejectedStore;
	}

	public Date getAuditSlotSystem() {
		return auditSlotSystem;
	}

	public void setAuditSlotSystem(Date auditSlotSystem) {
		this.auditSlotSystem = auditSlotSystem;
	}

	/**
	 * Two keys are equal when their node ids match and each of the other two fields is either null
	 * on both sides or equal by equals. Dates compare by their millisecond value.
	 */
	public boolean equals(Object other) {
		if ((this == other)) {
			return true;
		}
		if ((other == null)) {
			return false;
		}
		if (!(other instanceof ReportingCounterId)) {
			return false;
		}
		ReportingCounterId castOther = (ReportingCounterId) other;

		return (this.getNodeId() == castOther.getNodeId() || Long.valueOf(this.getNodeId()).equals(castOther.getNodeId()))
				&& ((this.getOutRejectedStore() == castOther.getOutRejectedStore()) || (this.getOutRejectedStore() != null
						&& castOther.getOutRejectedStore() != null
						&& this.getOutRejectedStore().equals(castOther.getOutRejectedStore())))
				&& ((this.getAuditSlotSystem() == castOther.getAuditSlotSystem()) || (this.getAuditSlotSystem() != null
						&& castOther.getAuditSlotSystem() != null
						&& this.getAuditSlotSystem().equals(castOther.getAuditSlotSystem())));
	}

	/**
	 * Folds the fields with the 17/37 scheme and uses 0 for a null field, so keys that are equal
	 * under equals hash alike. Example: nodeId 5 with both other fields null gives 37*17+5 = 634,
	 * then 37*634 = 23458, then 37*23458 = 867946.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + Long.valueOf(this.getNodeId()).hashCode();
		result = 37 * result + (getOutRejectedStore() == null ? 0 : this.getOutRejectedStore().hashCode());
		result = 37 * result + (getAuditSlotSystem() == null ? 0 : this.getAuditSlotSystem().hashCode());
		return result;
	}

}
