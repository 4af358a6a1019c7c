/*
 * Carries the result of one scheduled run for audit: node id, schedule id, requested start, actual
 * start and end times, status and type text, and a count. It can also carry a stream name and a
 * node name. AuditPluginBase.handleScheduleEntry receives it. Each field is set only in a
 * constructor and there are no setters, so an entry does not change once built.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

public class ScheduleEntry {

    private AuditTime requestedStart;

    private AuditTime actualStart;

    private AuditTime end;

    private String status;

    private String type;

    private int count;

    private String scheduleId;

    private long nodeId;

    private String streamName;

    private String nodeName;

    /**
     * This shorter form leaves streamName and nodeName null, so their getters return null for
     * entries built this way.
     */
    public ScheduleEntry(long nodeId, AuditTime requestedStart, AuditTime actualStart, AuditTime end, String status, String type, int count, String scheduleId) {
        this.requestedStart = requestedStart;
        this.actualStart = actualStart;
        this.end = end;
        this.status = status;
        this.type = type;
        this.count = count;
        this.scheduleId = scheduleId;
        this.nodeId = nodeId;
    }

    /**
     * Takes the same first eight arguments as the shorter form, with stream name and node name
     * appended at the end.
     */
    public ScheduleEntry(long nodeId, AuditTime requestedStart, AuditTime actualStart, AuditTime end, String status, String type, int count, String scheduleId, String streamName, String nodeName) {
        this.requestedStart = requestedStart;
        this.actualStart = actualStart;
        this.end = end;
        this.status = status;
        this.type = type;
        this.count = count;
        this.scheduleId = scheduleId;
        this.nodeId = nodeId;
        this.streamName = streamName;
        this.nodeName = nodeName;
    }

    public long getNodeId() {
        return (nodeId);
    }

    public AuditTime getRequestedStart() {
        return requestedStart;
    }

    public AuditTime getActualStart() {
        return actualStart;
    }

    public AuditTime getEnd() {
        return end;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    /**
     * Null when the entry was built with the eight-argument constructor.
     */
    public String getStreamName() {
        return streamName;
    }

    public String getNodeName() {
        return nodeName;
    }

}
