/*
 * Composite key of ReportingInoutMapping, holding an input id and an output id. It defines equals
 * and hashCode by value so Hibernate can compare identifiers, and its column names and lengths
 * come from the overrides in the owning entity.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ReportingInoutMappingId implements Serializable {
	
	private String inputId;
	private String outputId;

	public ReportingInoutMappingId() {
	}

	public ReportingInoutMappingId(String inputId, String outputId) {
		this.inputId = inputId;
		this.outputId = outputId;
	}

	public String getInputId() {
		return this.inputId;
	}

	public void setInputId(String inputId) {
		this.inputId = inputId;
	}

	public String getOutputId() {
		return this.outputId;
	}

	public void setOutputId(String outputId) {
		this.outputId = outputId;
	}

	/**
	 * Each id matches when it is null on both sides or non-null and equal on both sides. Both ids
	 * must match for the keys to be equal.
	 */
	public boolean equals(Object other) {
		if ((this == other)) {
			return true;
		}
		if ((other == null)) {
			return false;
		}
		if (!(other instanceof ReportingInoutMappingId)) {
			return false;
		}
		ReportingInoutMappingId castOther = (ReportingInoutMappingId) other;

		return ((this.getInputId() == castOther.getInputId())
				|| (this.getInputId() != null && castOther.getInputId() != null
						&& this.getInputId().equals(castOther.getInputId())))
				&& ((this.getOutputId() == castOther.getOutputId()) || (this.getOutputId() != null
						&& castOther.getOutputId() != null && this.getOutputId().equals(castOther.getOutputId())));
	}

	/**
	 * Null ids contribute 0. Example: inputId "a" (hash 97) and a null outputId give 37*17+97 =
	 * 726, then 37*726 = 26862.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + (getInputId() == null ? 0 : this.getInputId().hashCode());
		result = 37 * result + (getOutputId() == null ? 0 : this.getOutputId().hashCode());
		return result;
	}

}
