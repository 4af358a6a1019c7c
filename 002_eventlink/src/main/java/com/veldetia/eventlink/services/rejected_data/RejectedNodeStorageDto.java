/*
 * Identifies one rejected-data storage by name, stream, node and host. It only holds values: the
 * full constructor sets all four fields, and the no-argument constructor leaves them null for the
 * setters to fill.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

public class RejectedNodeStorageDto {
    private String storageName;
    private StreamId streamId;
    private NodeId nodeId;
    private String host;

    public RejectedNodeStorageDto() {
    }

    /**
     * The first parameter, called name, is stored in the storageName field.
     */
    public RejectedNodeStorageDto(String name, StreamId streamId, NodeId nodeId, String host) {
        this.storageName = name;
        this.streamId = streamId;
        this.nodeId = nodeId;
        this.host = host;
    }


    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }


    public StreamId getStreamId() {
        return streamId;
    }

    public void setStreamId(StreamId streamId) {
        this.streamId = streamId;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
