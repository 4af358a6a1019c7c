/*
 * Composite key of NodeExecutionStatistic, made of a node id and a GMT timestamp. equals treats
 * two keys as the same when the node ids are equal and the timestamps are either both null or
 * equal as Dates. hashCode mixes the same two parts, so the two methods stay consistent.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class NodeExecutionStatisticId implements Serializable {

	private long nodeId;
	/**
	 * TIMESTAMP keeps the time of day. The owning entity overrides this column with the same name
	 * and non-null rule.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMEGMT", nullable = false)
	private Date timeGMT;

	public NodeExecutionStatisticId() {
	}

	public NodeExecutionStatisticId(long nodeId, Date timeGMT) {
		this.nodeId = nodeId;
		this.timeGMT = timeGMT;
	}

	public long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public Date getTimeGMT() {
		return this.timeGMT;
	}

	public void setTimeGMT(Date timeGMT) {
		this.timeGMT = timeGMT;
	}

	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof NodeExecutionStatisticId))
			return false;
		NodeExecutionStatisticId castOther = (NodeExecutionStatisticId) other;

		return (this.getNodeId() == castOther.getNodeId())
				&& ((this.getTimeGMT() == castOther.getTimeGMT()) || (this.getTimeGMT() != null
						&& castOther.getTimeGMT() != null && this.getTimeGMT().equals(castOther.getTimeGMT())));
	}

	/**
	 * Date.hashCode derives from the millisecond value, so two Dates for the same instant hash
	 * alike. Changing nodeId or timeGMT after the key has been put into a hash-based collection
	 * changes its hash.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + Long.valueOf(this.getNodeId()).hashCode();
		result = 37 * result + (getTimeGMT() == null ? 0 : this.getTimeGMT().hashCode());
		return result;
	}

}
