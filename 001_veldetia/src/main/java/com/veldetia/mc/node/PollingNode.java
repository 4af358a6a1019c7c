package com.veldetia.mc.node;

/** A node called whenever it has no input, to poll its source. */
public interface PollingNode {

    /**
     * Called whenever the node has no input; the source is polled here.
     */
    void process() throws Exception;
}
