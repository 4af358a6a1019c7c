/*
 * Summarizes rejected data for one node of a stream: ids and display names for node, stream and
 * host, totals for records, files and bytes, and the last rejection time. It has only the full
 * constructor, so every instance starts with all nine fields given, though any of them may be
 * null. Unknown JSON properties are skipped when reading. The details class extends it and adds
 * directory and storage data.
 */
package com.veldetia.eventlink.services.rejected_data;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RejectedStorageNodeSummaryDto {

    /**
     * Ids are typed objects, while the matching names below are plain strings kept separately;
     * nothing keeps a name in step with its id when either setter is used.
     */
    private NodeId nodeId;
    private StreamId streamId;

    private String nodeName;
    private String streamName;
    private String hostName;

    /**
     * Boxed Longs, so a missing total stays null instead of becoming zero.
     */
    private Long recordsCount;
    private Long fileCount;
    private Long bytes;

    /**
     * Kept by reference, so a caller that changes the Date afterwards also changes this summary.
     */
    private Date lastRejection;

    public RejectedStorageNodeSummaryDto(NodeId nodeId, StreamId streamId, String nodeName, String streamName, String hostName, Long recordsCount, Long fileCount, Long bytes, Date lastRejection) {
        this.nodeId = nodeId;
        this.streamId = streamId;
        this.nodeName = nodeName;
        this.streamName = streamName;
        this.hostName = hostName;
        this.recordsCount = recordsCount;
        this.fileCount = fileCount;
        this.bytes = bytes;
        this.lastRejection = lastRejection;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    public StreamId getStreamId() {
        return streamId;
    }

    public void setStreamId(StreamId streamId) {
        this.streamId = streamId;
    }


    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Long getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(Long recordsCount) {
        this.recordsCount = recordsCount;
    }

    public Long getFileCount() {
        return fileCount;
    }

    public void setFileCount(Long fileCount) {
        this.fileCount = fileCount;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public Date getLastRejection() {
        return lastRejection;
    }

    public void setLastRejection(Date lastRejection) {
        this.lastRejection = lastRejection;
    }
}
