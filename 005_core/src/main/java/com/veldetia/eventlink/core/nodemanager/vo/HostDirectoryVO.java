/*
 * Maps EL_HOST_DIRECTORIES: a directory path for each host and type, with an optional threshold.
 * HostVO loads these rows through the HOST column, which this entity maps twice.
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

/**
 * VO for table EL_HOST_DIRECTORIES
 * 
 */
@Entity
@Proxy(lazy=false)
@Table(name="EL_HOST_DIRECTORIES")
public class HostDirectoryVO implements Serializable {

	/**
	 * Key of host and type; this mapping is the one that writes HOST.
	 */
	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "type", column = @Column(name = "TYPE", nullable = false, length = 10)) })
	private HostDirectoryId id;
	@Column(name = "PATH", nullable = false, length = 256)
	private String path;
	@Column(name = "THRESHOLD", precision = 20, scale = 0)
	private Long threshold;
	/**
	 * Second, read-only mapping of HOST. It is filled on load from the key column, and a value set
	 * through setHost never reaches the database.
	 */
	@Column(name = "HOST", nullable = false, length = 100, insertable=false, updatable=false)
	private String host;

	public HostDirectoryVO() {
	}

	/**
	 * Leaves threshold null, which its nullable column allows.
	 */
	public HostDirectoryVO(HostDirectoryId id, String path) {
		this.id = id;
		this.path = path;
	}

	public HostDirectoryVO(HostDirectoryId id, String path, Long threshold) {
		this.id = id;
		this.path = path;
		this.threshold = threshold;
	}

	public HostDirectoryId getId() {
		return this.id;
	}

	public void setId(HostDirectoryId id) {
		this.id = id;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getThreshold() {
		return this.threshold;
	}

	public void setThreshold(Long threshold) {
		this.threshold = threshold;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
