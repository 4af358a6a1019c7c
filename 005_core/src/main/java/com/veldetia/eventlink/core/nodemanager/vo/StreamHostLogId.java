/*
 * Composite key of a stream's log row for one host, so each stream has at most one such row per
 * host. Both parts drive equality and hashing, and the host is compared null-safely.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a stream host log row: stream and host.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class StreamHostLogId implements Serializable {

	/**
	 * The stream id is primitive, so it is 0 until setStreamId runs.
	 */
	private long streamId;
	private String host;

	public StreamHostLogId() {
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int hashCode() {
		return Objects.hash(streamId, host);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StreamHostLogId other = (StreamHostLogId) obj;
		return streamId == other.streamId
				&& Objects.equals(host, other.host);
	}
}
