/*
 * Embeddable key of a host name and a component name, compared and hashed on exactly these two
 * strings.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a component status row: host and component name.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class ComponentStatusId implements Serializable {

	private String host;
	private String name;

	public ComponentStatusId() {
	}

	/**
	 * Sets both parts; the no-argument constructor leaves both null.
	 */
	public ComponentStatusId(String host, String name) {
		this.host = host;
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ComponentStatusId other = (ComponentStatusId) obj;
		// Both strings compare null-safely, so two keys with a null host and the same name are
		// equal; the comparison is case-sensitive.
		return Objects.equals(host, other.host)
				&& Objects.equals(name, other.name);
	}
}
