/*
 * Composite key that pairs an application version id with an audit key. equals and hashCode both
 * use the two fields, so equal keys always hash alike for JPA and for hashed collections.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ApplicationAuditKeyId implements Serializable {

	private long appVersionId;
	
	private String auditKey;

	public long getAppVersionId() {
		return appVersionId;
	}

	public void setAppVersionId(long appVersionId) {
		this.appVersionId = appVersionId;
	}

	public String getAuditKey() {
		return auditKey;
	}

	public void setAuditKey(String auditKey) {
		this.auditKey = auditKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: appVersionId 5 and a null auditKey give 31*1+5 = 36, then 31*36+0 = 1116. A
		// null auditKey adds 0, which matches equals, where two null keys are equal.
		result = prime * result + Long.valueOf(appVersionId).hashCode();
		result = prime * result + ((auditKey == null) ? 0 : auditKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so an instance of a subclass never equals this one.
		if (getClass() != obj.getClass())
			return false;
		ApplicationAuditKeyId other = (ApplicationAuditKeyId) obj;
		if (appVersionId != other.appVersionId)
			return false;
		if (auditKey == null) {
			if (other.auditKey != null)
				return false;
		} else if (!auditKey.equals(other.auditKey))
			return false;
		return true;
	}

}
