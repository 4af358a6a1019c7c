package com.veldetia.mc.node;

/** Told before the node shuts down (control requests SHUTDOWN and SHUTDOWN_FLUSH). */
public interface LifecycleAware {

    /**
     * Called ahead of shutdown for either request, flushing or not.
     */
    void prepareShutdown() throws Exception;
}
