/*
 * Plain holder that pairs a node name and NodeVersionId with a StreamVersionDto. The constructor
 * fills all three fields and the setters replace them one at a time.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.NodeVersionId;

public class NodeUsageDto {
    private String nodeName;
    private NodeVersionId nodeVersionId;
    /**
     * Exposed as getDto and setDto; the constructor stores the streamVersionDto argument here.
     */
    private StreamVersionDto dto;
    public NodeUsageDto(String nodeName, NodeVersionId nodeVersionId, StreamVersionDto streamVersionDto) {
        this.nodeName = nodeName;
        this.nodeVersionId = nodeVersionId;
        dto = streamVersionDto;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    public NodeVersionId getNodeVersionId() {
        return nodeVersionId;
    }

    public void setNodeVersionId(NodeVersionId nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    public StreamVersionDto getDto() {
        return dto;
    }

    public void setDto(StreamVersionDto streamVersion) {
        this.dto = streamVersion;
    }

}
