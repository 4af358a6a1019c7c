package com.veldetia.mc.node;

/** Identifies a transaction. */
public interface TransactionContext {
}
