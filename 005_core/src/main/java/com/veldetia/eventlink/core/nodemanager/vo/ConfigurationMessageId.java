/*
 * Embeddable key pairing a configuration version id with a message key; equals and hashCode both
 * use exactly these two fields.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a configuration message: configuration version and message key.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class ConfigurationMessageId implements Serializable {

	/**
	 * Primitive, so a new key has version id 0 until it is set.
	 */
	private long cfgVersionId;
	private String key;

	public ConfigurationMessageId() {
	}

	public long getCfgVersionId() {
		return cfgVersionId;
	}

	public void setCfgVersionId(long cfgVersionId) {
		this.cfgVersionId = cfgVersionId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int hashCode() {
		return Objects.hash(cfgVersionId, key);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match, so a subclass instance never equals this key.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ConfigurationMessageId other = (ConfigurationMessageId) obj;
		// A null key equals only another null key for the same version id.
		return cfgVersionId == other.cfgVersionId
				&& Objects.equals(key, other.key);
	}
}
