/*
 * Holds one version of a stream for JSON transfer: its ids, name, description, default host,
 * stream parameters and the LinkedNodeDto list of its nodes. The accessors are plain get/set
 * pairs. streamVersion is kept out of JSON by @JsonIgnore on both of its accessors. The fields are
 * protected, so subclasses such as WorkStreamDto can reach them directly.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamDetailDto {

    public StreamVersionId getStreamVersionId() {
        return streamVersionId;
    }

    public void setStreamVersionId(StreamVersionId streamVersionId) {
        this.streamVersionId = streamVersionId;
    }

    public List<LinkedNodeDto> getNodes() {
        return nodes;
    }

    public void setNodes(List<LinkedNodeDto> nodes) {
        this.nodes = nodes;
    }

    public List<StreamParamDto> getStreamParams() {
        return streamParams;
    }

    public void setStreamParams(List<StreamParamDto> streamParams) {
        this.streamParams = streamParams;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public StreamId getStreamId() {
        return streamId;
    }

    public void setStreamId(StreamId streamId) {
        this.streamId = streamId;
    }

    protected StreamVersionId streamVersionId;

    protected StreamId streamId;
    protected String defaultHost = null;
    protected String streamName = null;
    protected String description = null;
    protected long streamVersion = -1;

    /**
     * Both lists start null rather than empty, so readers must handle null when neither the JSON
     * nor a caller has set them.
     */
    protected List<StreamParamDto> streamParams = null;
    protected List<LinkedNodeDto> nodes = null;

    public String getDefaultHost() {
        return defaultHost;
    }

    public void setDefaultHost(String defaultHost) {
        this.defaultHost = defaultHost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonIgnore
    public long getStreamVersion() {
        return streamVersion;
    }

    @JsonIgnore
    public void setStreamVersion(long streamVersion) {
        this.streamVersion = streamVersion;
    }

}
