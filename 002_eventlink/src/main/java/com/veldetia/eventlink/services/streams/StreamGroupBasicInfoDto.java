/*
 * Carries a summary of a stream group as JSON, without its streams: typed id, name, time of last
 * change, the user who made it, and description. Jackson rebuilds it through the no-argument
 * constructor and the setters, including when it is nested in a stream, and the five-argument
 * constructor fills every field at once.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.StreamGroupId;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A stream group without its streams: id, name, last change and who made it, description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamGroupBasicInfoDto {
    /**
     * Written to JSON as its bare value and read back from it, as RestJsonTest checks with group
     * id 5.
     */
    private StreamGroupId groupId;
    private String name;
    private Date lastModified;
    private String username;
    /**
     * May be null; the tests pass null here.
     */
    private String description;

    public StreamGroupBasicInfoDto() {
    }

    public StreamGroupBasicInfoDto(StreamGroupId groupId, String name, Date lastModified, String username, String description) {
        this.groupId = groupId;
        this.name = name;
        this.lastModified = lastModified;
        this.username = username;
        this.description = description;
    }

    public StreamGroupId getGroupId() {
        return groupId;
    }

    public void setGroupId(StreamGroupId groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
