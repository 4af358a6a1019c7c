package com.veldetia.mc.common;

import com.veldetia.mc.node.ControlRecord;

/** A control record: link metadata and fields. */
public class ControlRecordImpl extends RecordImpl implements ControlRecord {

    @Override
    public String toString() {
        // The prefix tells control records from event records; RecordImpl supplies the bracketed
        // metadata.
        return "ControlRecord" + super.toString();
    }
}
