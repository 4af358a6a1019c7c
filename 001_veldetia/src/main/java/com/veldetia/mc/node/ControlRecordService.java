package com.veldetia.mc.node;

/** Makes control records and writes them to output links. */
public interface ControlRecordService {

    /**
     * dstLink names the output link that srcRecord is written to.
     */
    void write(String dstLink, ControlRecord srcRecord);

    ControlRecord newRecord();
}
