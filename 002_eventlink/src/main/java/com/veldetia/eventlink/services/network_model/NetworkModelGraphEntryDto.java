/*
 * Carries one row of the network model graph. It ties a node and a stream to a connection point
 * with its source, destination, comment and description. It also holds error, warning and info
 * counts, figures for the last transfer and a monitored flag. Each field is set separately through
 * plain setters after no-argument construction, and nothing checks the values. toString renders
 * every field except monitored as a single bracketed line.
 */
package com.veldetia.eventlink.services.network_model;

public class NetworkModelGraphEntryDto {

    /**
     * Node and stream ids are boxed Longs and stay null until set.
     */
    private Long nodeId;
    private String nodeName;
    private Long streamId;
    private String streamName;
    /**
     * Connection status taken from the nested enum below; it stays null until set.
     */
    private NetworkModelConnectionStatusEnum status;
    private String workerId;
    /**
     * The connection point, source and destination are plain strings, with no format check here.
     */
    private String connPointId;
    private String connPointComment;
    private String connPointDescription;
    private String sourceId;
    private String destinationId;
    /**
     * The three counts are primitive longs, so an entry that was never set reads 0 rather than
     * null.
     */
    private long errorCount;
    private long warningCount;
    private long infoCount;
    /**
     * The last-transfer size, time and duration and the transferred total are boxed, so they stay
     * null until set.
     */
    private Long lastTransferSize;
    private Long lastTransferTime;
    private String lastTransferFileName;
    private Long lastTransferDuration;
    private Long totalFileTransferred;
    /**
     * Defaults to false and is left out of toString.
     */
    private boolean monitored;

    /**
     * Five connection states. toString writes the constant's name, for example PROCESSING.
     */
    public static enum NetworkModelConnectionStatusEnum {
        STOPPED, IDLE, PROCESSING, PAUSED, UNKNOWN
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public NetworkModelConnectionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(NetworkModelConnectionStatusEnum status) {
        this.status = status;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getConnPointId() {
        return connPointId;
    }

    public void setConnPointId(String connPointId) {
        this.connPointId = connPointId;
    }

    public String getConnPointComment() {
        return connPointComment;
    }

    public void setConnPointComment(String connPointComment) {
        this.connPointComment = connPointComment;
    }

    public String getConnPointDescription() {
        return connPointDescription;
    }

    public void setConnPointDescription(String connPointDescription) {
        this.connPointDescription = connPointDescription;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    public long getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(long warningCount) {
        this.warningCount = warningCount;
    }

    public long getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(long infoCount) {
        this.infoCount = infoCount;
    }

    public Long getLastTransferSize() {
        return lastTransferSize;
    }

    public void setLastTransferSize(Long lastTransferSize) {
        this.lastTransferSize = lastTransferSize;
    }

    public Long getLastTransferTime() {
        return lastTransferTime;
    }

    public void setLastTransferTime(Long lastTransferTime) {
        this.lastTransferTime = lastTransferTime;
    }

    public String getLastTransferFileName() {
        return lastTransferFileName;
    }

    public void setLastTransferFileName(String lastTransferFileName) {
        this.lastTransferFileName = lastTransferFileName;
    }

    public Long getLastTransferDuration() {
        return lastTransferDuration;
    }

    public void setLastTransferDuration(Long lastTransferDuration) {
        this.lastTransferDuration = lastTransferDuration;
    }

    public Long getTotalFileTransferred() {
        return totalFileTransferred;
    }

    public void setTotalFileTransferred(Long totalFileTransferred) {
        this.totalFileTransferred = totalFileTransferred;
    }

    /**
     * Each numeric field uses %d, which prints a null Long as "null". status is passed as its
     * name, or as an empty string when null. For example, an entry holding only nodeId 7 and
     * errorCount 2 yields nodeId[7], nodeName[null], streamId[null], ..., status[], ...,
     * errorCount[2], warningCount[0], ..., lastTransferSize[null] and so on.
     */
    @Override
    public String toString() {
        return String.format("nodeId[%d], nodeName[%s], streamId[%d], streamName[%s], status[%s], workerId[%s], " +
                        "connPointId[%s], connPointComment[%s], connPointDescription[%s], sourceId[%s], destinationId[%s], " +
                        "errorCount[%d], warningCount[%d], infoCount[%d], lastTransferSize[%d], lastTransferTime[%d], lastTransferFileName[%s]," +
                        " lastTransferDuration[%d], totalFileTransferred[%d]",
                nodeId, nodeName, streamId, streamName, status == null ? "" : status.name(), workerId, connPointId, connPointComment,
                connPointDescription, sourceId, destinationId, errorCount, warningCount, infoCount,
                lastTransferSize, lastTransferTime, lastTransferFileName, lastTransferDuration ,
                totalFileTransferred);
    }
}
