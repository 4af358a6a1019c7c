package com.veldetia.mc.node;

/** Told when nodebase commits or rolls back the current transaction. */
public interface TransactionAware {

    void commit(TransactionContext context) throws Exception;

    /**
     * errorCode and errorMessage say why the transaction was rolled back.
     */
    void rollback(TransactionContext context, int errorCode, String errorMessage) throws Exception;
}
