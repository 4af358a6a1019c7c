package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_STREAMS database table: a stream's id and name. The Node Manager
 * only reads streams.
 */
@SuppressWarnings("serial")
@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAMS")
public class StreamVO implements Serializable {

	/**
	 * The class has getters and no setters, so code outside JPA only reads a stream's id and name.
	 */
	@Id
	@Column(name = "STREAMID", unique = true, nullable = false, precision = 22, scale = 0)
	private long streamId;

	@Column(name = "NAME", nullable = false, length = 50)
	private String name;

	public long getStreamId() {
		return streamId;
	}

	public String getName() {
		return name;
	}
}
