/*
 * Per-stream contract for accepting stream orders and running them between start and stop.
 */
package com.veldetia.eventlink.core.nodemanager.order;

public interface StreamOrderManager {

    public void setStreamID(long streamID);

    public void start();

    public void stop();

    public void addOrder(StreamOrder order);

    public boolean isEmpty();
}
