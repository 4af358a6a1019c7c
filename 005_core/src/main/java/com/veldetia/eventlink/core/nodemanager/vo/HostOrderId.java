/*
 * Composite key of a host's copy of an order: the order id plus the host, so one order can have
 * one row per host. Equality compares the id numerically and the host with null-safe equals, which
 * matches the hash.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an order as seen by one host.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class HostOrderId implements Serializable {

	/**
	 * Stays 0 until setOrderId is called.
	 */
	private long orderId;
	private String host;

	public HostOrderId() {
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int hashCode() {
		return Objects.hash(orderId, host);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		HostOrderId other = (HostOrderId) obj;
		return orderId == other.orderId
				&& Objects.equals(host, other.host);
	}
}
