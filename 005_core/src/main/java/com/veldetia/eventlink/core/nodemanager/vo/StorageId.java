/*
 * Composite key of a storage within a configuration version: the version id plus the storage name,
 * so a name only has to be unique within one version. Equality and hashing both cover the two
 * fields, comparing the id numerically and the name with null-safe equals.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a configuration storage: configuration version and storage name.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class StorageId implements Serializable {

	/**
	 * The field is primitive, so it is 0 until it is set.
	 */
	private long cfgVersionId;
	private String storageName;

	public StorageId() {
	}

	public long getCfgVersionId() {
		return cfgVersionId;
	}

	public void setCfgVersionId(long cfgVersionId) {
		this.cfgVersionId = cfgVersionId;
	}

	public String getStorageName() {
		return storageName;
	}

	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(cfgVersionId, storageName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StorageId other = (StorageId) obj;
		return cfgVersionId == other.cfgVersionId
				&& Objects.equals(storageName, other.storageName);
	}
}
