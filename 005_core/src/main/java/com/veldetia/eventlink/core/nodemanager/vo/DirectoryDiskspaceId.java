/*
 * Embeddable key of a host, a directory type and a sample time stored as a timestamp; equals and
 * hashCode both use all three.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Key of a disk space sample: host, directory type and GMT time of the sample.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class DirectoryDiskspaceId implements Serializable {

	private String host;
	private String type;
	@Temporal(TemporalType.TIMESTAMP)
	private Date timeGMT;

	public DirectoryDiskspaceId() {
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getTimeGMT() {
		return timeGMT;
	}

	/**
	 * Stores the given Date itself, so changing that Date afterwards changes this key's hash.
	 */
	public void setTimeGMT(Date timeGMT) {
		this.timeGMT = timeGMT;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, type, timeGMT);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DirectoryDiskspaceId other = (DirectoryDiskspaceId) obj;
		// timeGMT.equals decides whether the times match: a java.sql.Timestamp on the left equals
		// only another Timestamp, while a plain Date compares millisecond values.
		return Objects.equals(host, other.host)
				&& Objects.equals(type, other.type)
				&& Objects.equals(timeGMT, other.timeGMT);
	}
}
