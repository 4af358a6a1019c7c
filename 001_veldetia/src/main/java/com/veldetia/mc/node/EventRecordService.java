package com.veldetia.mc.node;

/** Makes event records and writes them to output links. */
public interface EventRecordService {

    /**
     * dstLink names the output link that srcRecord is written to.
     */
    void write(String dstLink, EventRecord srcRecord);

    EventRecord newRecord();
}
