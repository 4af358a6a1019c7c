/*
 * Composite key that pairs a configuration version id with an audit key. equals and hashCode both
 * use the two fields, so equal keys always hash alike for JPA and for hashed collections.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ConfigurationAuditKeyId implements Serializable {

	private long cfgVersionId;
	
	private String auditKey;

	/**
	 * JPA creates embeddable keys through this no-argument constructor.
	 */
	public ConfigurationAuditKeyId() {
	}

	public ConfigurationAuditKeyId(long cfgVersionId, String auditKey) {
		super();
		this.cfgVersionId = cfgVersionId;
		this.auditKey = auditKey;
	}
	
	public long getCfgVersionId() {
		return cfgVersionId;
	}

	public void setCfgVersionId(long cfgVersionId) {
		this.cfgVersionId = cfgVersionId;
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
		// auditKey is hashed first here, unlike ApplicationAuditKeyId. Example: a null auditKey
		// and cfgVersionId 7 give 31*1+0 = 31, then 31*31+7 = 968.
		result = prime * result + ((auditKey == null) ? 0 : auditKey.hashCode());
		result = prime * result + Long.valueOf(getCfgVersionId()).hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only an instance of exactly this class can be equal.
		if (getClass() != obj.getClass())
			return false;
		ConfigurationAuditKeyId other = (ConfigurationAuditKeyId) obj;
		if (auditKey == null) {
			if (other.auditKey != null)
				return false;
		} else if (!auditKey.equals(other.auditKey))
			return false;
		if (cfgVersionId != other.getCfgVersionId())
			return false;
		return true;
	}

}
