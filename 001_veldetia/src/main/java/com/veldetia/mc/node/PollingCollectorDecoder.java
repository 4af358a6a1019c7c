package com.veldetia.mc.node;

/** Polls its source and writes event records. */
public interface PollingCollectorDecoder extends Application, PollingNode {

    /**
     * Records made in process() are written through this service.
     */
    void setService(EventRecordService service);
}
