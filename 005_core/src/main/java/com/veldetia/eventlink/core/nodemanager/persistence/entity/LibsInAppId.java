/*
 * Composite key of an application version id and a library name. The owning entity maps them to
 * APPVERSIONID and LIBNAME, and equals and hashCode compare both by value.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibsInAppId implements Serializable {
	
	private long appVersionId;
	private String libName;
	
	public LibsInAppId() {}
	
	public LibsInAppId(long appVersionId, String libName) {
		this.appVersionId = appVersionId;
		this.libName = libName;
	}
	public long getAppVersionId() {
		return appVersionId;
	}
	public void setAppVersionId( long appVersionId ) {
		this.appVersionId = appVersionId;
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
		if (!(other instanceof LibsInAppId))
			return false;
		LibsInAppId castOther = (LibsInAppId) other;
		// Ids compare with ==, and names match when both are null or when String.equals holds.
		return (this.getAppVersionId() == castOther.getAppVersionId())
				&& ((this.getLibName() == castOther.getLibName()) || (this
						.getLibName() != null && castOther.getLibName() != null && this
						.getLibName().equals(castOther.getLibName())));
	}
	@Override
	public int hashCode() {
		// Example: version 2 and a null name give 37 * 17 + 2 = 631, then 37 * 631 + 0 = 23347.
		int result = 17;

		result = 37 * result + Long.valueOf(this.getAppVersionId()).hashCode();
		result = 37 * result
				+ (getLibName() == null ? 0 : this.getLibName().hashCode());
		return result;
	}
}
