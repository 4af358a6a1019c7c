/*
 * Describes one version of a stream: its ids, name, description, version number, workspace and
 * monitoring flags, modification time and hosts. Both argument constructors set every field except
 * monitored. Only setMonitored changes monitored, so it otherwise stays false.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;

import java.util.Date;
import java.util.List;

public class StreamVersionDto {

	private StreamId streamId;
	private StreamVersionId streamVersionId;
	private String name;
	private String description;
	/**
	 * A plain int, so it is 0 after the no-argument constructor until setStreamVersion is called.
	 */
	private int streamVersion;
	private boolean inWorkspace;
	private boolean monitored;
	private Date modificationTime;
	/**
	 * Stays null after the no-argument constructor unless setHosts is called.
	 */
	private List<String> hosts;
	
	/**
	 * Leaves every field at its default (null, 0 or false) for the setters to fill.
	 */
	public StreamVersionDto() {
		// nothing to do here
	}

	public StreamVersionDto(StreamId streamId, StreamVersionId streamVersionId, String name, String description, int streamVersion, boolean inWorkspace, List<String> hosts) {
		// Delegates to the fuller constructor with a null modification time, which
		// setModificationTime can fill in later.
		this(streamId, streamVersionId, name, description, streamVersion, null, inWorkspace, hosts);
	}
	
	public StreamVersionDto(StreamId streamId, StreamVersionId streamVersionId, String name, String description, int streamVersion, Date modificationTime, boolean inWorkspace, List<String> hosts) {
		super();
		this.streamId = streamId;
		this.streamVersionId = streamVersionId;
		this.name = name;
		this.description = description;
		this.streamVersion = streamVersion;
		this.modificationTime = modificationTime;
		this.inWorkspace = inWorkspace;
		// Stores the caller's list itself, so later changes to that list are seen through
		// getHosts.
		this.hosts = hosts;
	}

	public StreamId getStreamId() {
		return streamId;
	}

	public StreamVersionId getStreamVersionId() {
		return streamVersionId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getStreamVersion() {
		return streamVersion;
	}

	public boolean isInWorkspace() {
		return inWorkspace;
	}

	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean isMonitored) {
		this.monitored = isMonitored;
	}

	public Date getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}
	
	public void setStreamId(StreamId streamId) {
		this.streamId = streamId;
	}

	public void setStreamVersionId(StreamVersionId streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStreamVersion(int streamVersion) {
		this.streamVersion = streamVersion;
	}

	public void setInWorkspace(boolean inWorkspace) {
		this.inWorkspace = inWorkspace;
	}

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

}
