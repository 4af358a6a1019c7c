/*
 * Five node states, held in the nodeStatus field of NetworkModelNodeStatusDto.
 */
package com.veldetia.eventlink.services.network_model;

public enum NodeStatusEnum {
    RUNNING,
    STOPPED,
    PENDING,
    FAILED,
    UNKNOWN
}
