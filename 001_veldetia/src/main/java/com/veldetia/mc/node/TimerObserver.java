package com.veldetia.mc.node;

/** Called on each timer tick of the node. */
public interface TimerObserver {

    /**
     * Called on every timer tick of the node.
     */
    void timer() throws Exception;
}
