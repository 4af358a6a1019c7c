/*
 * Composite key of one named setting of a stream, allowing at most one row per stream and name. It
 * is a mutable bean; equality and hashing both use the stream id and the name, and two null names
 * count as equal.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a stream setting: stream and setting name.
 * Columns come from the owning entity's overrides.
 */
@SuppressWarnings("serial")
@Embeddable
public class StreamAttributeId implements Serializable {

	private long streamId;
	private String name;

	/**
	 * The persistence provider needs this constructor to create instances reflectively.
	 */
	public StreamAttributeId() {
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(streamId, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StreamAttributeId other = (StreamAttributeId) obj;
		return streamId == other.streamId
				&& Objects.equals(name, other.name);
	}
}
