package com.veldetia.mc.node;

/** Severity of a node message. The ordinal is the nodebase message code (MSG_INFO 0 to MSG_TRACE 4). */
public enum MessageType {
    /**
     * Order matters: the ordinal is sent as the code, so don't reorder or insert constants.
     */
    INFO, WARNING, CRITICAL, SCHEDULE, TRACE
}
