package com.veldetia.eventlink.services.streams;

/**
 * Enum holding status of a node
 */
public enum NodeState {
    /**
     * The order of the constants fixes their ordinal values.
     */
    RUNNING, STOPPED, PENDING, UNKNOWN, FAILED
}
