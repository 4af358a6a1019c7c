/*
 * Entity for EL_REPORTING_DISCARDED: one row per input id, storing a required reason and a
 * required byte figure, both as strings.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_REPORTING_DISCARDED")
public class ReportingDiscarded implements Serializable {

	/**
	 * The input id is the primary key, so at most one row exists per input. It has no setter and
	 * is set through the constructor or by Hibernate's field access.
	 */
	@Id
	@Column(name="inputId", length = 200)
	private String inputId;

	@Column(name="discardReason", nullable = false, length = 2000)
	private String discardReason;

	/**
	 * This value is typed as a String, so any conversion to or from a number happens in the
	 * callers.
	 */
	@Column(name = "discardBytes", nullable = false, precision = 20, scale = 0)
	private String discardBytes;

	public ReportingDiscarded() {
	}

	public ReportingDiscarded(String inputId) {
		this.inputId = inputId;
	}

	public String getDiscardReason() {
		return this.discardReason;
	}

	public void setDiscardReason(String discardReason) {
		this.discardReason = discardReason;
	}

	public String getDiscardBytes() {
		return this.discardBytes;
	}

	public void setDiscardBytes(String discardBytes) {
		this.discardBytes = discardBytes;
	}

}
