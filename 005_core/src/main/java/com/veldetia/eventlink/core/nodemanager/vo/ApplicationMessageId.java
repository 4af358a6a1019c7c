/*
 * Embeddable key pairing an application version id with a message key; equals and hashCode both
 * use exactly these two fields.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an application message: application version and message key.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class ApplicationMessageId implements Serializable {

	private long appVersionId;
	private String key;

	public ApplicationMessageId() {
	}

	public long getAppVersionId() {
		return appVersionId;
	}

	public void setAppVersionId(long appVersionId) {
		this.appVersionId = appVersionId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int hashCode() {
		return Objects.hash(appVersionId, key);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match, so a subclass instance never equals this key.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ApplicationMessageId other = (ApplicationMessageId) obj;
		// The version id is compared by value and the key null-safely: two keys of version 5 with
		// null keys are equal.
		return appVersionId == other.appVersionId
				&& Objects.equals(key, other.key);
	}
}
