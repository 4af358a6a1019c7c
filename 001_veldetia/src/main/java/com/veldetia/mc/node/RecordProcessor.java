package com.veldetia.mc.node;

/** A node that processes the event records of its input links. */
public interface RecordProcessor {

    /**
     * Called once per event record from the node's input links.
     */
    void process(EventRecord record) throws Exception;
}
