/*
 * Extends the per-node rejected-data summary with the node's directory and its list of storages.
 * Serialization omits null fields, and the constructor does not set rejectedStorages, so it is
 * left out of the output until setRejectedStorages is called.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RejectedStorageNodeDetailsDto extends RejectedStorageNodeSummaryDto {
    private String nodeDir;

    private List<RejectedStorageDto> rejectedStorages;

    /**
     * Passes the first nine values to the summary constructor in the same order and keeps only
     * nodeDir here.
     */
    public RejectedStorageNodeDetailsDto(NodeId nodeId, StreamId streamId, String nodeName, String streamName, String hostName, Long recordsCount, Long fileCount, Long bytes, Date lastRejection, String nodeDir) {
        super(nodeId, streamId, nodeName, streamName, hostName, recordsCount, fileCount, bytes, lastRejection);
        this.nodeDir = nodeDir;
    }

    public List<RejectedStorageDto> getRejectedStorages() {
        return rejectedStorages;
    }

    public void setRejectedStorages(List<RejectedStorageDto> rejectedStorages) {
        this.rejectedStorages = rejectedStorages;
    }

    public String getNodeDir() {
        return nodeDir;
    }

    public void setNodeDir(String nodeDir) {
        this.nodeDir = nodeDir;
    }
}
