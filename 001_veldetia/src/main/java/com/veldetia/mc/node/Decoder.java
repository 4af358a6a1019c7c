package com.veldetia.mc.node;

/** Binary input files in, event records out. */
public interface Decoder extends Application, BinaryInputProcessor {

    /**
     * Event records decoded from each binary input file are written through this service.
     */
    void setService(EventRecordService service);
}
