/*
 * Mutable holder for a node's status: independent boolean flags, a Node.State value and a list of
 * executor statuses. The flags start false and the state starts null until set. Nothing here keeps
 * the flags consistent with each other or with the state, so callers set whatever combination they
 * mean. getExecutorStatuses returns the internal list itself, so any change a caller makes to it
 * is seen here.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import java.util.ArrayList;
import java.util.List;

public class NodeStatus {
    private boolean failed;
    private boolean stopped;
    private boolean ok;
    private boolean waiting;
    private boolean autoDiscard;
    private boolean showHeartbeatWarning;
    private Node.State status;
    /**
     * Starts empty; addNodeExecutorStatus appends, keeping insertion order and any duplicates.
     */
    private List<NodeExecutorStatus> executorStatuses = new ArrayList<>();

    public void addNodeExecutorStatus(NodeExecutorStatus status) {
        executorStatuses.add( status );
    }

    public List<NodeExecutorStatus> getExecutorStatuses() {
        return executorStatuses;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isAutoDiscard() {
        return autoDiscard;
    }

    public boolean isShowHeartbeatWarning() {
        return showHeartbeatWarning;
    }

    public Node.State getStatus() {
        return status;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setAutoDiscard(boolean autoDiscard) {
        this.autoDiscard = autoDiscard;
    }

    public void setShowHeartbeatWarning(boolean showHeartbeatWarning) {
        this.showHeartbeatWarning = showHeartbeatWarning;
    }

    public void setStatus(Node.State status) {
        this.status = status;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isWaiting() {
        return waiting;
    }
}
