package com.veldetia.mc.node;

/** Holds the audit states of a record. */
public final class AuditContainer {

    /**
     * How a record is counted in the node's audit. DEFAULT leaves the record to nodebase's own
     * counting; DONE marks a record already counted.
     */
    public enum AuditState {
        /**
         * In EventRecordImpl only DEFAULT, REJECTED and DONE are set.
         */
        DEFAULT, DONE, IN, CREATED, RETRIEVED, OUT, FILTERED, MERGED, DUPLICATED, STORED, REJECTED
    }

    /**
     * Not instantiable; the class only holds AuditState.
     */
    private AuditContainer() {
    }
}
