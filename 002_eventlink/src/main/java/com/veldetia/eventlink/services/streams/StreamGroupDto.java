/*
 * Carries a stream group's basic info from the parent DTO, plus the streams that belong to the
 * group.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.StreamGroupId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StreamGroupDto extends StreamGroupBasicInfoDto {
	
	/**
	 * Starts empty, so getStreams never yields null unless setStreams is given null.
	 */
	private List<StreamDto> streams = new ArrayList<>();
	
	
	public StreamGroupDto() {
		// nothing here
	}
	
	public StreamGroupDto(StreamGroupId groupId, String name, Date lastModified, String username, String description) {
		super(groupId, name, lastModified, username, description);
	}

	public StreamGroupDto(StreamGroupId groupId, String name, Date lastModified, String username, String description, List<StreamDto> streams) {
		super(groupId, name, lastModified, username, description);
		// Copies the elements into the group's own list; a null list throws NullPointerException.
		this.streams.addAll(streams);
	}

	public List<StreamDto> getStreams() {
		return streams;
	}

	public void setStreams(List<StreamDto> streams) {
		this.streams = streams;
	}

}
