/*
 * Composite primary key of LibsInLib, made of a library version id and a library name. Both equals
 * and hashCode use exactly these two parts, so two ids holding the same pair count as the same row
 * and the same map key.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibsInLibId implements Serializable {

	private long libVersionId;
	private String libName;

	public LibsInLibId() {
	}

	public LibsInLibId(long libVersionId, String libName) {
		this.libVersionId = libVersionId;
		this.libName = libName;
	}

	public long getLibVersionId() {
		return this.libVersionId;
	}

	public void setLibVersionId(long libVersionId) {
		this.libVersionId = libVersionId;
	}

	public String getLibName() {
		return this.libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	/**
	 * Two names match when both are null, or when both are non-null and equal, so a null name
	 * never throws here.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LibsInLibId))
			return false;
		LibsInLibId castOther = (LibsInLibId) other;

		return (this.getLibVersionId() == castOther.getLibVersionId())
				&& ((this.getLibName() == castOther.getLibName()) || (this.getLibName() != null
						&& castOther.getLibName() != null && this.getLibName().equals(castOther.getLibName())));
	}

	/**
	 * For id 1 and a null name the result is 37 * 17 + 1 = 630, then 37 * 630 + 0 = 23310.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + Long.valueOf(this.getLibVersionId()).hashCode();
		result = 37 * result + (getLibName() == null ? 0 : this.getLibName().hashCode());
		return result;
	}

}
