package com.veldetia.mc.node;

/** Called each time the node's transaction interval passes. */
public interface Schedulable {

    /**
     * Called once per transaction interval.
     */
    void schedule() throws Exception;
}
