/*
 * Holds an event count for one node, with the event type given as a char code.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.EventType;

public class NodeEventCount extends EventCount {

    private long nodeId;

    public NodeEventCount(long nodeId, char eventType, long eventCount) {
        super(EventType.parseType(eventType), eventCount);
        this.nodeId = nodeId;
    }

    /**
     * nodeId is a primitive long, so NodeId.fromNullable never receives null here.
     */
    public NodeId getNodeId() {
        return NodeId.fromNullable(nodeId);
    }

}
