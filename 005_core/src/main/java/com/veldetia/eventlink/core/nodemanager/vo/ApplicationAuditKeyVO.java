/*
 * Entity for one audit key assigned to an application version. Its whole state is the embedded
 * key, so a row exists at most once per version and key.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_APPLICATION_AUDITKEYS")
public class ApplicationAuditKeyVO implements Serializable {

	@EmbeddedId
	@AttributeOverrides( {
			// The key's appVersionId maps to APPVERSIONID, the column on which ApplicationVO joins
			// its auditKeys set. AUDITKEY holds at most 20 characters.
			@AttributeOverride(name = "appVersionId", column = @Column(name = "APPVERSIONID", precision = 22, scale = 0)),
			@AttributeOverride(name = "auditKey", column = @Column(name = "AUDITKEY", length = 20, nullable = false))
		} )
	private ApplicationAuditKeyId id;

	public ApplicationAuditKeyId getApplicationAuditKeyId() {
		return id;
	}

	public void setApplicationAuditKeyId(ApplicationAuditKeyId id) {
		this.id = id;
	}

}
