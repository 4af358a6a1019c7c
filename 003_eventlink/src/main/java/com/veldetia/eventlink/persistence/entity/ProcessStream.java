/*
 * Read-only view of EL_V_PROCESS_STREAMS giving a stream's name, its active version, an optional
 * latest version and a last-modified time. A named query finds stream ids by name pattern. The
 * getters wrap ids in StreamId and StreamVersionId and turn the nullable latest-version columns
 * into 0. isMonitored judges a stream by its active version alone.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@NamedQueries({
	// ?1 is passed directly to LIKE, so a caller's % and _ act as wildcards, and several stream
	// ids can come back.
	@NamedQuery(name = "ProcessStream.getStreamId", query = "select sp.streamId from ProcessStream sp where sp.name like ?1")
})
@Entity
@Table(name = "EL_V_PROCESS_STREAMS")
public class ProcessStream extends AbstractEntity {
	
	@Id
	@Column(name = "STREAMID", nullable = false)
	private long streamId;

	@Column(name = "NAME", nullable = false)
	private String name;

	@Column(name = "ACTIVEVERSIONID", nullable = false)
	private long activeVersionId;

	@Column(name = "ACTIVEVERSION", nullable = false)
	private int activeVersion;

	// Marked nullable, so wrapper types are used to hold a NULL column.
	@Column(name = "LATESTVERSIONID", nullable = true)
	private Long latestVersionId;

	@Column(name = "LATESTVERSION", nullable = true)
	private Integer latestVersion;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTMODIFIED", nullable = true)
	private Date lastModified;

	// Package-private no-arg constructor for JPA.
	ProcessStream() {}

	// Sets only the id and name. The active version fields stay 0, so isMonitored is false for
	// such an instance.
	public ProcessStream(StreamId streamId, String name) {
		this.streamId = streamId.getValue();
		this.name = name;
	}

	public StreamId getStreamId() {
		return new StreamId(streamId);
	}

	@Override
	protected Serializable getEntityId() {
		return streamId;
	}

	public String getName() {
		return name;
	}

	public StreamVersionId getActiveVersionId() {
		return new StreamVersionId(activeVersionId);
	}

	public int getActiveVersion() {
		return activeVersion;
	}

	// Wraps the raw value, or 0 when missing; a missing latest version is not distinguished from a real id.
	public StreamVersionId getLatestVersionId() {
		return new StreamVersionId(latestVersionId == null ? 0L : latestVersionId);
	}

	public int getLatestVersion() {
		// Unboxes to 0 when the column is NULL.
		return latestVersion == null ? 0 : latestVersion;
	}

	public Date getLastModified() {
		return this.lastModified;
	}
	
	// Both the active version number and its id must be positive. For example, activeVersion 3
	// with activeVersionId 0 gives false.
	public boolean isMonitored() {
		return (activeVersion > 0 && activeVersionId > 0);
	}
	
	@Override
	public String toString() {
		return "ProcessStream [name=" + name + ", streamId=" + streamId
				+ ", activeVersion=" + activeVersion + ", latestVersion=" + latestVersion + "]";
	}
}
