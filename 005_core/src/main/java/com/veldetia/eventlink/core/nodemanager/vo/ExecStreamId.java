/*
 * Composite key naming one stream version on one host. Equality and hashing both use the version
 * id and the host, so equal keys always hash alike.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an executing stream: stream version and host.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class ExecStreamId implements Serializable {

	/**
	 * The field is primitive, so it stays 0 when the no-argument constructor is used and the
	 * setter is never called.
	 */
	private long streamVersionId;
	private String host;

	public ExecStreamId() {
	}

	/**
	 * Sets both key parts at once, as when a new exec stream row is created.
	 */
	public ExecStreamId(long streamVersionId, String host) {
		this.streamVersionId = streamVersionId;
		this.host = host;
	}

	public long getStreamVersionId() {
		return streamVersionId;
	}

	public void setStreamVersionId(long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int hashCode() {
		return Objects.hash(streamVersionId, host);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ExecStreamId other = (ExecStreamId) obj;
		return streamVersionId == other.streamVersionId
				&& Objects.equals(host, other.host);
	}
}
