/*
 * Composite key for a statistics entry: a node id plus the GMT start of its slot. equals and
 * hashCode both read nodeId and gmtTime, and both dereference gmtTime, so it must be non-null
 * before the key is compared or hashed.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * <b>NODE_RECORD_STATISTICS</b> PK<br>
 * stores the number of records in/out of a stream node as well as the number of
 * records rejected, created, etc.
 */
@Embeddable
public class NodeRecordStatisticsEntryPK implements Serializable {

	private static final long serialVersionUID = 2176749333244904797L;

	@Column(insertable = false, updatable = false, nullable = false)
	private long nodeId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATISTICSSLOTGMT", nullable = false)
	private Date gmtTime;

	NodeRecordStatisticsEntryPK() {
	}

	public NodeRecordStatisticsEntryPK(NodeId nodeid, Date slotGmtTime) {
		this.nodeId = nodeid.getValue();
		this.gmtTime = slotGmtTime;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeid) {
		this.nodeId = nodeid;
	}

	public Date getGmtTime() {
		return gmtTime;
	}

	public void setGmtTime(Date statisticsslotgmt) {
		this.gmtTime = statisticsslotgmt;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
        if (!(other instanceof NodeRecordStatisticsEntryPK)) {
			return false;
		}
		NodeRecordStatisticsEntryPK castOther = (NodeRecordStatisticsEntryPK) other;
		// Date.equals compares millisecond values, so two slots match only at the same instant.
		return this.nodeId == castOther.nodeId && this.gmtTime.equals(castOther.gmtTime);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 17;
		// Folds the 64-bit id into an int. For example, nodeId 5 gives 17 * 31 + 5 = 532, and the
		// date hash is then mixed in as 532 * 31 + gmtTime.hashCode().
		hash = hash * prime + (int) (this.nodeId ^ (this.nodeId >>> 32));
		hash = hash * prime + this.gmtTime.hashCode();
		return hash;
	}
}// class NodeRecordStatisticsEntryPK
