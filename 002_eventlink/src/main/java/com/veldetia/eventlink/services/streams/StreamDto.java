/*
 * Summary of a stream: id, name, active version id and number, last-modified and last-start times,
 * state, its versions and its group. The class has a no-argument constructor and setters for
 * Jackson, which skips unknown properties when reading. The three filling constructors differ in
 * whether they set lastStartTime and whether they supply versions.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Data transfer class that represents the summary of a stream.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamDto {
    private StreamId streamId;
    private String name;
    private StreamVersionId activeVersionId;
    /**
     * A primitive int, so activeVersion is 0 when not given.
     */
    private int activeVersion;
    private Date lastModified;
    private Date lastStartTime;
    private StreamState state;
    private List<StreamVersionDto> versions;
    /**
     * No constructor sets streamGroup; it is filled only through setStreamGroup.
     */
    private StreamGroupBasicInfoDto streamGroup;

    public StreamDto() {
    }

    /**
     * Sets every field except streamGroup and stores versions as passed, so versions is null if
     * null is given.
     */
    public StreamDto(StreamId streamId, String name, StreamVersionId activeVersionId, int activeVersion, Date lastModified,
            Date lastStartTime, StreamState state, List<StreamVersionDto> versions) {
        this.streamId = streamId;
        this.name = name;
        this.activeVersionId = activeVersionId;
        this.activeVersion = activeVersion;
        this.lastStartTime = lastStartTime;
        this.lastModified = lastModified;
        this.state = state;
        this.versions = versions;
    }

    /**
     * Convenience constructor without a lastStartTime.
     */
    public StreamDto(StreamId streamId, String name, StreamVersionId activeVersionId, int activeVersion, Date lastModified,
            StreamState state) {
        // lastStartTime stays null, and versions starts as a new empty list, so getVersions
        // returns a list rather than null after this constructor.
        this.streamId = streamId;
        this.name = name;
        this.activeVersionId = activeVersionId;
        this.activeVersion = activeVersion;
        this.lastModified = lastModified;
        this.state = state;
        versions = new ArrayList<StreamVersionDto>();
    }
    
    /**
     * Convenience constructor without a lastStartTime.
     */
    public StreamDto(StreamId streamId, String name, StreamVersionId activeVersionId, int activeVersion, Date lastModified,
            StreamState state, List<StreamVersionDto> versions) {
        // Delegates first and then replaces the empty list with the argument, so passing null
        // makes versions null again.
        this(streamId, name, activeVersionId, activeVersion, lastModified, state);
        this.versions = versions;
    }

    public StreamId getStreamId() {
        return streamId;
    }

    public void setStreamId(StreamId streamId) {
        this.streamId = streamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StreamVersionId getActiveVersionId() {
        return activeVersionId;
    }

    public void setActiveVersionId(StreamVersionId activeVersionId) {
        this.activeVersionId = activeVersionId;
    }

    public int getActiveVersion() {
        return activeVersion;
    }

    public void setActiveVersion(int activeVersion) {
        this.activeVersion = activeVersion;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public StreamState getState() {
        return state;
    }

    public void setState(StreamState state) {
        this.state = state;
    }

    public List<StreamVersionDto> getVersions() {
        return versions;
    }

    public void setVersions(List<StreamVersionDto> versions) {
        this.versions = versions;
    }

    public Date getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(Date lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public StreamGroupBasicInfoDto getStreamGroup() {
        return streamGroup;
    }

    public void setStreamGroup(StreamGroupBasicInfoDto streamGroup) {
        this.streamGroup = streamGroup;
    }
}
