/*
 * Composite primary key for a per-node setting row: the first three fields identify the executing
 * node and the fourth names the setting within it. Instances are mutable beans filled through
 * setters. Equality and hashing cover all four fields, so two keys match only when every part
 * matches.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a setting of an executing node: the ExecNodeId parts plus the setting name.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class ExecNodeSettingId implements Serializable {

	/**
	 * The id parts are boxed, so a key built with the no-argument constructor has null parts until
	 * they are set; equals treats two null parts as equal.
	 */
	private Long streamVersionId;
	private String host;
	private Long nodeVersionId;
	private String name;

	public ExecNodeSettingId() {
	}

	public Long getStreamVersionId() {
		return streamVersionId;
	}

	public void setStreamVersionId(Long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Long getNodeVersionId() {
		return nodeVersionId;
	}

	public void setNodeVersionId(Long nodeVersionId) {
		this.nodeVersionId = nodeVersionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(streamVersionId, host, nodeVersionId, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ExecNodeSettingId other = (ExecNodeSettingId) obj;
		return Objects.equals(streamVersionId, other.streamVersionId)
				&& Objects.equals(host, other.host)
				&& Objects.equals(nodeVersionId, other.nodeVersionId)
				&& Objects.equals(name, other.name);
	}
}
