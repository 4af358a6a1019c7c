package com.veldetia.mc.node.logging;

/** Supplies node loggers. The factory last activated is the one shared by all nodes of the process. */
public abstract class NodeLoggerFactory {

    private static NodeLoggerFactory sharedFactory;

    protected abstract TxeLogger supplyNodeLogger(String name);

    public void activateAsSharedFactory() {
        // Static and replaced on each call, so the last activation wins for the whole class
        // loader.
        sharedFactory = this;
    }
}
