package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a port held by a transport node: host and port key.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class TransportNodePortId implements Serializable {

	/**
	 * Both parts are strings and may be null in memory. A host holds at most one port per key.
	 */
	private String host;
	private String key;

	public TransportNodePortId() {
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int hashCode() {
		// Equal host and key give equal hashes and compare equal, including two nulls.
		return Objects.hash(host, key);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TransportNodePortId other = (TransportNodePortId) obj;
		return Objects.equals(host, other.host)
				&& Objects.equals(key, other.key);
	}
}
