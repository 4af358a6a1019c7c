/*
 * Pairs an EventType with a count, the row shape returned by the stream event count query; a
 * subclass adds a node id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.services.EventType;

public class EventCount {

    private EventType eventType;
    private long eventCount;

    /**
     * Leaves the type null and the count zero.
     */
    protected EventCount() {
    }

    /**
     * Turns the type name into an EventType with EventType.valueOf, then delegates.
     */
    public EventCount(String eventType, long count) {
        this(EventType.valueOf(eventType), count);
    }

    public EventCount(EventType eventType, long count) {
        this.eventType = eventType;
        this.eventCount = count;
    }

    public EventType getEventType() {
        return eventType;
    }

    public long getEventCount() {
        return eventCount;
    }

    @Override
    public String toString() {
        return "EventCount [eventType=" + eventType + ", count=" + eventCount + "]";
    }

}
