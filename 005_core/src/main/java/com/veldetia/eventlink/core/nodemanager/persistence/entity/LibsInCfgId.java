/*
 * Composite key of a configuration version id and a library name. The owning entity's overrides
 * name the columns CFGVERSIONID and LIBNAME, and equals and hashCode compare both by value so
 * Hibernate can match keys.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibsInCfgId implements Serializable {
	
	private long cfgVersionId;
	private String libName;
	
	public LibsInCfgId() {}
	
	public LibsInCfgId(long cfgVersionId, String libName) {
		this.cfgVersionId = cfgVersionId;
		this.libName = libName;
	}
	public long getCfgVersionId() {
		return cfgVersionId;
	}
	public void setCfgVersionId( long cfgVersionId ) {
		this.cfgVersionId = cfgVersionId;
	}
	public String getLibName() {
		return libName;
	}
	public void setLibName( String libName ) {
		this.libName = libName;
	}
	@Override
	public boolean equals( Object other ) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LibsInCfgId))
			return false;
		LibsInCfgId castOther = (LibsInCfgId) other;
		// The id compares with ==, and names match when both are null or when String.equals holds.
		return (this.getCfgVersionId() == castOther.getCfgVersionId())
				&& ((this.getLibName() == castOther.getLibName()) || (this
						.getLibName() != null && castOther.getLibName() != null && this
						.getLibName().equals(castOther.getLibName())));
	}
	@Override
	public int hashCode() {
		// Long.hashCode XORs the high and low 32 bits, so small ids hash to themselves. Example:
		// id 3 and a null name give 37 * 17 + 3 = 632, then 37 * 632 + 0 = 23384.
		int result = 17;

		result = 37 * result + Long.valueOf(this.getCfgVersionId()).hashCode();
		result = 37 * result
				+ (getLibName() == null ? 0 : this.getLibName().hashCode());
		return result;
	}
}
