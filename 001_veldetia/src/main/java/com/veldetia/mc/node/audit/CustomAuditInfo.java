package com.veldetia.mc.node.audit;

/** A custom audit counter. */
public interface CustomAuditInfo {

    /** How nodebase accumulates the values of a counter; the ordinal is the nodebase ACCTYPE code. */
    enum AccumulationType {
        /**
         * Order matters: the ordinal is the nodebase code, so don't reorder or insert constants.
         */
        SUM, FIRST, LAST, SMALLEST, LARGEST
    }

    String getName();

    AccumulationType getType();

    int getValue();
}
