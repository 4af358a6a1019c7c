package com.veldetia.mc.node;

/** An interface that is also polled, after each record and whenever it has no input. */
public interface PollingInterface extends Interface, PollingNode {
}
