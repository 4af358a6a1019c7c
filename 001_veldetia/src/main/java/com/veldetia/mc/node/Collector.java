package com.veldetia.mc.node;

/** Polls its source and writes binary files to its output links. */
public interface Collector extends Application, PollingNode {

    /**
     * Files polled in process() are written to output links through this service.
     */
    void setService(BinaryOutputService service);
}
