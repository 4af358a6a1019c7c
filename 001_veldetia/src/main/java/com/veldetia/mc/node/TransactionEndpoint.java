package com.veldetia.mc.node;

/** A node that drives transactions itself through the TransactionManager. */
public interface TransactionEndpoint {

    /**
     * The manager through which the node begins and ends its own transactions.
     */
    void setTransactionManager(TransactionManager transactionManager);
}
