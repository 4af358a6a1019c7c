/*
 * Composite key value that compares and hashes node id and schedule id together, treating two
 * nulls as equal.
 */
package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a node schedule statistics row: the node id and the schedule id.
 */
@Embeddable
public class NodeScheduleStatisticsPK implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it is null until the provider fills it.
	 */
	@Column(name = "NODEID", nullable = false)
	private Long nodeId;

	@Column(name = "SCHEDULEID", nullable = false, length = 20)
	private String scheduleId;

	protected NodeScheduleStatisticsPK() {
	}

	@Override
	public int hashCode() {
		// Example: node id 2 (hash 2) with a null schedule id gives 31 * 2 + 0 = 62.
		return 31 * (nodeId == null ? 0 : nodeId.hashCode()) + (scheduleId == null ? 0 : scheduleId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		NodeScheduleStatisticsPK other = (NodeScheduleStatisticsPK) obj;
		return (nodeId == null ? other.nodeId == null : nodeId.equals(other.nodeId))
				&& (scheduleId == null ? other.scheduleId == null : scheduleId.equals(other.scheduleId));
	}
}
