package com.veldetia.mc.node;

/** A data record. */
public interface EventRecord extends Record {

    /**
     * Marks the record rejected, naming a reject link and a reason.
     */
    void reject(String rejectLink, String rejectReason);
}
