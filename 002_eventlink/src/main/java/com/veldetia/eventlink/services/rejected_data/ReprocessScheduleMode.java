/*
 * Names the three scheduling modes that a reprocessing schedule config can hold.
 */
package com.veldetia.eventlink.services.rejected_data;

public enum ReprocessScheduleMode {
    BY_SCHEDULING,
    BY_RETRY_INTERVAL,
    ONLY_ACTIVATE_ALARM
}
