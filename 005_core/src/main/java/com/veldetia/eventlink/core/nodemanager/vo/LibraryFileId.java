/*
 * Composite key of a library file row, made of four parts: library version, file name, path and
 * OS. Because of this, the same file name can appear under several paths or operating systems
 * within one version without clashing.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a library file: version, name, path and OS.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class LibraryFileId implements Serializable {

	private long libVersionId;
	private String fileName;
	private String filePath;
	private String os;

	public LibraryFileId() {
	}

	public long getLibVersionId() {
		return libVersionId;
	}

	public void setLibVersionId(long libVersionId) {
		this.libVersionId = libVersionId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal keys land in the same hash
		// bucket.
		return Objects.hash(libVersionId, fileName, filePath, os);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The exact class comparison means an instance of a subclass never equals a LibraryFileId.
		if (obj == null || getClass() != obj.getClass())
			return false;
		LibraryFileId other = (LibraryFileId) obj;
		return libVersionId == other.libVersionId
				&& Objects.equals(fileName, other.fileName)
				&& Objects.equals(filePath, other.filePath)
				&& Objects.equals(os, other.os);
	}
}
