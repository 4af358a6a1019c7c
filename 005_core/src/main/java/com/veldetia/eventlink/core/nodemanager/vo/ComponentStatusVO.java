/*
 * Entity recording, for each component identified by host and name, a one-character status and the
 * time it was last updated. Getters and setters pass the values straight through.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_COMPONENT_STATUS")
public class ComponentStatusVO implements Serializable {

	/**
	 * Defines the two states RUNNING and STOPPED. The mapped status field is a one-character
	 * String, separate from this enum.
	 */
	public enum Status {
		RUNNING, STOPPED
	}

	@EmbeddedId
	@AttributeOverrides( {
			// A host of up to 100 characters and a name of up to 50 together form the key, so
			// there is one row per component name on each host.
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "name", column = @Column(name = "NAME", nullable = false, length = 50)),
		} )
	private ComponentStatusId id;

	@Temporal(value = TemporalType.TIMESTAMP)
	@Column(name = "UPDATETIME", nullable = false)
	private Date updateTime;

	@Column(name = "STATUS", nullable = false, length = 1)
	private String status;

	public ComponentStatusId getId() {
		return id;
	}

	public void setId(ComponentStatusId id) {
		this.id = id;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
