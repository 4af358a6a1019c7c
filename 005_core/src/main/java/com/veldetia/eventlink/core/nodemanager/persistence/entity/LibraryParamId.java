/*
 * Composite key for a library parameter, made of a version id and a parameter name. The owning
 * entity sets the column names, and equals and hashCode compare both by value.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibraryParamId implements Serializable {
	
	private long libVersionId;
	private String parameter;
	
	public LibraryParamId() {}
	
	public LibraryParamId(long libVersionId, String parameter) {
		this.libVersionId = libVersionId;
		this.parameter = parameter;
	}
	public long getLibVersionId() {
		return libVersionId;
	}
	public void setLibVersionId( long libVersionId ) {
		this.libVersionId = libVersionId;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter( String parameter ) {
		this.parameter = parameter;
	}
	@Override
	public boolean equals( Object other ) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LibraryParamId))
			return false;
		LibraryParamId castOther = (LibraryParamId) other;
		// Version ids compare with ==. Names match when both are null or when String.equals holds,
		// so the match is case-sensitive.
		return (this.getLibVersionId() == castOther.getLibVersionId())
				&& ((this.getParameter() == castOther.getParameter()) || (this
						.getParameter() != null
						&& castOther.getParameter() != null && this
						.getParameter().equals(castOther.getParameter())));
	}
	@Override
	public int hashCode() {
		// Example: version 1 and a null parameter give 37 * 17 + 1 = 630, then 37 * 630 + 0 =
		// 23310.
		int result = 17;

		result = 37 * result + Long.valueOf(this.getLibVersionId()).hashCode();
		result = 37 * result
				+ (getParameter() == null ? 0 : this.getParameter().hashCode());
		return result;
	}
}
