/*
 * Lets a node drive transactions itself: it begins one with a timeout, optionally tied to an
 * endpoint, then commits or rolls back that context. Contexts can be associated with an
 * application and an external key, and found again through rebind.
 */
package com.veldetia.mc.node;

/** Begins, commits and rolls back transactions on behalf of a node. */
public interface TransactionManager {

    TransactionContext beginTransaction(long timeoutMillis);

    TransactionContext beginTransaction(TransactionEndpoint endpoint, long timeoutMillis);

    void rollbackTransaction(TransactionContext ctx, String errorMessage);

    void rollbackTransaction(TransactionContext ctx, int errorCode, String errorMessage);

    void commitTransaction(TransactionContext ctx);

    void associate(Application app, TransactionContext ctx, Object externalKey);

    void removeAssociation(Application app, TransactionContext ctx, Object externalKey);

    TransactionContext rebind(Application app, Object externalKey);

    void waitTransactionsToClose(int timeoutSeconds);
}
