/*
 * Composite key of LibsInNode, made of two long ids. equals and hashCode both use exactly these
 * two values, so ids built from the same pair are interchangeable as map keys and as Hibernate
 * identifiers.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibsInNodeId implements Serializable {

	private long nodeVersionId;
	private long libVersionId;

	public LibsInNodeId() {
	}

	public LibsInNodeId(long nodeVersionId, long libVersionId) {
		this.nodeVersionId = nodeVersionId;
		this.libVersionId = libVersionId;
	}

	public long getNodeVersionId() {
		return this.nodeVersionId;
	}

	public void setNodeVersionId(long nodeVersionId) {
		this.nodeVersionId = nodeVersionId;
	}

	public long getLibVersionId() {
		return this.libVersionId;
	}

	public void setLibVersionId(long libVersionId) {
		this.libVersionId = libVersionId;
	}

	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LibsInNodeId))
			return false;
		LibsInNodeId castOther = (LibsInNodeId) other;

		return (this.getNodeVersionId() == castOther.getNodeVersionId())
				&& (this.getLibVersionId() == castOther.getLibVersionId());
	}

	/**
	 * For node version 1 and library version 2 this gives 37 * 17 + 1 = 630, then 37 * 630 + 2 =
	 * 23312. Long.hashCode folds the high and low 32 bits together, so small non-negative ids hash
	 * to themselves.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + Long.valueOf(this.getNodeVersionId()).hashCode();
		result = 37 * result + Long.valueOf(this.getLibVersionId()).hashCode();
		return result;
	}

}
