/*
 * Holds the design of one stream version: its nodes, stream parameters, node groups, name,
 * description and default host, plus state and metadata that are added after construction. Version
 * id, nodes, parameters, name, description and stream id can only be set through the public
 * constructor. Every other field can also be changed by a setter. hasNotRunningHosts checks the
 * default host and the node hosts against a supplied host-status map.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.HostState;

import java.util.List;
import java.util.Map;

/**
 * Dto wrapping the details of a stream design.
 */
public class StreamDetails {
    private StreamVersionId streamVersionId;
    private List<LinkedNode> nodes;
    private List<StreamParam> streamParams;
    private String streamName;
    private String defaultHost;
    private String description;
    private StreamId streamId;
    private List<NodeGroupDto> nodeGroups;
    /**
     * fromWorkspace and isOnline start false, and the Integer fields sequenceNumber and
     * previousVersion stay null until set.
     */
    private boolean fromWorkspace = false;
    private Integer sequenceNumber;
    private boolean isOnline;
    private String creator;
    private Integer previousVersion;
    private String streamMetadata;
    private StreamGroupBasicInfoDto streamGroup;

    /**
     * Create empty object.
     */
    protected StreamDetails() {
    }

    /**
     * The lists are stored as passed, and the fields that are not parameters keep their defaults.
     */
    public StreamDetails(StreamVersionId streamVersionId, List<LinkedNode> nodes,
            List<StreamParam> streamParams, String streamName, String defaultHost,
            String description, StreamId streamId, List<NodeGroupDto> nodeGroups) {
        this.streamVersionId = streamVersionId;
        this.nodes = nodes;
        this.streamParams = streamParams;
        this.streamName = streamName;
        this.defaultHost = defaultHost;
        this.description = description;
        this.streamId = streamId;
        this.nodeGroups = nodeGroups;
    }

    public StreamVersionId getStreamVersionId() {
        return streamVersionId;
    }

    public List<LinkedNode> getNodes() {
        return nodes;
    }

    public List<StreamParam> getStreamParams() {
        return streamParams;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getDefaultHost() {
        return defaultHost;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFromWorkspace() {
        return fromWorkspace;
    }

    public void setFromWorkspace(boolean fromWorkspace) {
        this.fromWorkspace = fromWorkspace;
    }

    public StreamId getStreamId() {
        return streamId;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public List<NodeGroupDto> getNodeGroups() {
        return nodeGroups;
    }

    public void setNodeGroups(List<NodeGroupDto> nodeGroups) {
        this.nodeGroups = nodeGroups;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setDefaultHost(String defaultHost) {
        this.defaultHost = defaultHost;
    }

    public Integer getPreviousVersion() {
        return previousVersion;
    }

    public void setPreviousVersion(Integer previousVersion) {
        this.previousVersion = previousVersion;
    }

    /**
     * Returns true if the default host or the host of any node is not in
     * state RUNNING. A host name not present in hostStatuses is considered
     * the same as if the host is not running.
     * @param hostStatuses Statuses of the hosts, a map from host name to status
     */
    public boolean hasNotRunningHosts(Map<String, HostState> hostStatuses) {
        // The default host is checked first. A host missing from the map gets null back, which is
        // not RUNNING, so the method returns true.
        if (hostStatuses.get(getDefaultHost()) != HostState.RUNNING) {
            return true;
        }
        // nodes must not be null here. A node with a null host is skipped, and any other node host
        // that is missing or not RUNNING ends the scan with true. Example: default "a" RUNNING and
        // a node on "b" absent from the map gives true.
        for (LinkedNode node : nodes) {
            if (node.getHost() != null && hostStatuses.get(node.getHost()) != HostState.RUNNING) {
                return true;
            }
        }
        return false;
    }

    public String getStreamMetadata() {
        return streamMetadata;
    }

    public void setStreamMetadata(String streamMetadata) {
        this.streamMetadata = streamMetadata;
    }

    public StreamGroupBasicInfoDto getStreamGroup() {
        return streamGroup;
    }
    
    public void setStreamGroup(StreamGroupBasicInfoDto streamGroup) {
        this.streamGroup = streamGroup;
    }
}
