/*
 * Composite key of a host directory row, made of the host name and the directory type. Both parts
 * take part in equality and hashing; either may be null, and two nulls count as equal.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a host directory: host and directory type.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class HostDirectoryId implements Serializable {

	private String host;
	private String type;

	public HostDirectoryId() {
	}

	/**
	 * Fills both key parts in one step. The no-argument constructor is still needed, because the
	 * persistence provider creates embeddables reflectively.
	 */
	public HostDirectoryId(String host, String type) {
		this.host = host;
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		HostDirectoryId other = (HostDirectoryId) obj;
		return Objects.equals(host, other.host)
				&& Objects.equals(type, other.type);
	}
}
