/*
 * Two states, OK and PENDING, with no data or behaviour attached.
 */
package com.veldetia.eventlink.services.orders;

public enum PendingOrderState {
    OK, PENDING
}
