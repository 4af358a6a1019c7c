/*
 * Composite key for a library document, made of a version id and a file name. The owning entity
 * maps them to LIBVERSIONID and FILENAME, and equals and hashCode compare both by value.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibraryDocId implements Serializable {
	
	private long libVersionId;
	private String fileName;
	
	public LibraryDocId() {}
	
	public LibraryDocId(long libVersionId, String fileName) {
		this.libVersionId = libVersionId;
		this.fileName = fileName;
	}
	public long getLibVersionId() {
		return libVersionId;
	}
	public void setLibVersionId( long libVersionId ) {
		this.libVersionId = libVersionId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName( String fileName ) {
		this.fileName = fileName;
	}
	@Override
	public boolean equals( Object other ) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LibraryDocId))
			return false;
		LibraryDocId castOther = (LibraryDocId) other;
		// The ids compare with ==, and the names compare null-safely: two nulls count as equal,
		// one null as unequal.
		return (this.getLibVersionId() == castOther.getLibVersionId())
				&& ((this.getFileName() == castOther.getFileName()) || (this
						.getFileName() != null
						&& castOther.getFileName() != null && this
						.getFileName().equals(castOther.getFileName())));
	}
	@Override
	public int hashCode() {
		// Example: id 5 and a null name give Long.valueOf(5).hashCode() = 5, so the first step is
		// 37 * 17 + 5 = 634 and the second is 37 * 634 + 0 = 23458.
		int result = 17;

		result = 37 * result + Long.valueOf(this.getLibVersionId()).hashCode();
		result = 37 * result
				+ (getFileName() == null ? 0 : this.getFileName().hashCode());
		return result;
	}
}
