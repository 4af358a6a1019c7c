/*
 * Composite key of a library message row: the library version plus the message key, so each
 * version holds at most one message per key. It is a mutable bean, and equality on the key string
 * is null-safe.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a library message: library version and message key.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class LibraryMessageId implements Serializable {

	/**
	 * The field is primitive, so it reads 0 until it is set.
	 */
	private long libVersionId;
	private String key;

	public LibraryMessageId() {
	}

	public long getLibVersionId() {
		return libVersionId;
	}

	public void setLibVersionId(long libVersionId) {
		this.libVersionId = libVersionId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int hashCode() {
		return Objects.hash(libVersionId, key);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		LibraryMessageId other = (LibraryMessageId) obj;
		return libVersionId == other.libVersionId
				&& Objects.equals(key, other.key);
	}
}
