package com.veldetia.mc.node.logging;

/** A node logger. */
public interface TxeLogger {
}
