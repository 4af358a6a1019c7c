/*
 * Composite key of one named setting of a node, so a node holds at most one row per setting name.
 * Equality and hashing use both parts, comparing the id numerically and the name null-safely.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a node setting: node and setting name.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class NodeAttributeId implements Serializable {

	private long nodeId;
	private String name;

	/**
	 * The persistence provider requires this constructor. It leaves nodeId at 0 and name null
	 * until the setters run.
	 */
	public NodeAttributeId() {
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nodeId, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		NodeAttributeId other = (NodeAttributeId) obj;
		return nodeId == other.nodeId
				&& Objects.equals(name, other.name);
	}
}
