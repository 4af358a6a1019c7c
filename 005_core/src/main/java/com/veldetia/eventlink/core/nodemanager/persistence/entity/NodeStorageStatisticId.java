/*
 * Embeddable key of a node id and a storage type, with equals and hashCode over exactly these two
 * fields.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a node storage statistic: node and storage type.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class NodeStorageStatisticId implements Serializable {

	private long nodeId;
	private String storageType;

	public NodeStorageStatisticId() {
	}

	/**
	 * Fills both parts at once; the no-argument constructor leaves nodeId at 0 and storageType
	 * null.
	 */
	public NodeStorageStatisticId(long nodeId, String storageType) {
		this.nodeId = nodeId;
		this.storageType = storageType;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	@Override
	public int hashCode() {
		// A null storageType hashes as 0, which agrees with equals treating two nulls as equal.
		return Objects.hash(nodeId, storageType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		NodeStorageStatisticId other = (NodeStorageStatisticId) obj;
		return nodeId == other.nodeId
				&& Objects.equals(storageType, other.storageType);
	}
}
