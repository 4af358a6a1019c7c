/*
 * Composite key of one phase of an order on one host: order id, host and phase number. Each host
 * keeps its own phase numbering, so phase 1 of the same order on two hosts gives two distinct
 * keys, as the DAO test shows with HOST and OTHER_HOST.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an order phase: order, host and phase number.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class OrderPhaseId implements Serializable {

	private long orderId;
	private String host;
	/**
	 * This is the phase number by which the DAO test expects getOrderPhases to return a host's
	 * phases in ascending order.
	 */
	private long phaseId;

	public OrderPhaseId() {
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

	public long getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(long phaseId) {
		this.phaseId = phaseId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(orderId, host, phaseId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OrderPhaseId other = (OrderPhaseId) obj;
		return orderId == other.orderId
				&& Objects.equals(host, other.host)
				&& phaseId == other.phaseId;
	}
}
