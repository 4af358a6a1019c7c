/*
 * Composite key of NodeRecordStatistic, made of a node id and a GMT statistics slot timestamp.
 * equals and hashCode both use these two parts and treat a null slot consistently, so keys with
 * the same node and the same slot instant are interchangeable as map keys and as Hibernate
 * identifiers.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class NodeRecordStatisticId implements Serializable {

	private long nodeId;
	/**
	 * TIMESTAMP keeps the slot's time of day. The owning entity overrides this column with the
	 * same name.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTGMT", nullable = false)
	private Date statisticsSlotGMT;

	public NodeRecordStatisticId() {
	}

	public NodeRecordStatisticId(long nodeId, Date statisticsSlotGMT) {
		this.nodeId = nodeId;
		this.statisticsSlotGMT = statisticsSlotGMT;
	}

	public long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public Date getStatisticsSlotGMT() {
		return this.statisticsSlotGMT;
	}

	public void setStatisticsSlotGMT(Date statisticsSlotGMT) {
		this.statisticsSlotGMT = statisticsSlotGMT;
	}

	/**
	 * Slots match when both are null, or when both are non-null and equal as Dates, meaning the
	 * same millisecond value.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof NodeRecordStatisticId))
			return false;
		NodeRecordStatisticId castOther = (NodeRecordStatisticId) other;

		return (this.getNodeId() == castOther.getNodeId())
				&& ((this.getStatisticsSlotGMT() == castOther.getStatisticsSlotGMT())
						|| (this.getStatisticsSlotGMT() != null && castOther.getStatisticsSlotGMT() != null && this
								.getStatisticsSlotGMT().equals(castOther.getStatisticsSlotGMT())));
	}

	/**
	 * For node 5 and a null slot the result is 37 * 17 + 5 = 634, then 37 * 634 + 0 = 23458. A
	 * non-null slot adds the Date's hash instead of 0.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + Long.valueOf(this.getNodeId()).hashCode();
		result = 37 * result + (getStatisticsSlotGMT() == null ? 0 : this.getStatisticsSlotGMT().hashCode());
		return result;
	}

}
