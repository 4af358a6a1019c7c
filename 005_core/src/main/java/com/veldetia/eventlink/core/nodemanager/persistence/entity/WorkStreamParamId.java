/*
 * Composite key pairing a stream version id with a parameter name, for embedding in a persistence
 * entity; equality and hash code both use the two fields, so ids built from the same pair match as
 * map keys and inside the persistence context.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class WorkStreamParamId implements Serializable {

	private long streamVersionId;
	private String parameter;

	public WorkStreamParamId() {
	}

	public WorkStreamParamId(long streamVersionId, String parameter) {
		this.streamVersionId = streamVersionId;
		this.parameter = parameter;
	}

	public long getStreamVersionId() {
		return this.streamVersionId;
	}

	public void setStreamVersionId(long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	public String getParameter() {
		return this.parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * Two ids are equal when their version ids match and their parameters are both null or equal
	 * by String.equals; a null or differently typed argument gives false.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof WorkStreamParamId))
			return false;
		WorkStreamParamId castOther = (WorkStreamParamId) other;

		return (this.getStreamVersionId() == castOther.getStreamVersionId() || Long.valueOf(this.getStreamVersionId()).equals(castOther.getStreamVersionId()))
				&& (this.getParameter() == castOther.getParameter() || (this.getParameter() != null && this.getParameter().equals(castOther.getParameter())));
	}

	public int hashCode() {
		int result = 17;

		// Starting at 17 and multiplying by 37 before adding each field keeps the hash in line
		// with equals; a null parameter adds 0.
		result = 37 * result + Long.valueOf(this.getStreamVersionId()).hashCode();
		result = 37 * result + (getParameter() == null ? 0 : this.getParameter().hashCode());
		return result;
	}

}
