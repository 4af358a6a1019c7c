/*
 * Entity for one audit key assigned to a configuration version. Its only state is the embedded
 * key, so a row exists at most once per version and key. The constructor that takes an id builds a
 * row from a ConfigurationAuditKeyId in one step.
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
@Table(name = "EL_CONFIGURATION_AUDITKEYS")
public class ConfigurationAuditKeyVO implements Serializable {

	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "auditKey", column=@Column(name = "AUDITKEY", nullable = false, length = 20))
		} )
	private ConfigurationAuditKeyId id;
	
	public ConfigurationAuditKeyVO() {
	}
	
	public ConfigurationAuditKeyVO(ConfigurationAuditKeyId id) {
		super();
		this.id = id;
	}

	public ConfigurationAuditKeyId getId() {
		return id;
	}

	public void setId(ConfigurationAuditKeyId id) {
		this.id = id;
	}

}
