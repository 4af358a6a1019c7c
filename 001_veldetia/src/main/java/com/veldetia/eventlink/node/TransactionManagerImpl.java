/*
 * TransactionManager in which only commit reaches Nodebase, through nb_request_commit; the context
 * argument is not read. The begin methods and rebind return null, and rollback, associate,
 * removeAssociation and waitTransactionsToClose have empty bodies, so a caller gets no context
 * object from this manager.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.Application;
import com.veldetia.mc.node.TransactionContext;
import com.veldetia.mc.node.TransactionEndpoint;
import com.veldetia.mc.node.TransactionManager;

import java.util.logging.Logger;

class TransactionManagerImpl implements TransactionManager {

    private final static Logger log = Logger.getLogger(TransactionManagerImpl.class.getCanonicalName());

    TransactionContext getCurrentTransaction() {

        return null;
    }

    public TransactionContext beginTransaction(long timeoutMillis) {

        return null;
    }

    public TransactionContext beginTransaction(TransactionEndpoint endpoint, long timeoutMillis) {
        return null;
    }

    public void rollbackTransaction(TransactionContext ctx, String errorMessage) {

        // Without an explicit error code, rollback passes -1 to the three-argument overload.
        rollbackTransaction(ctx, -1, errorMessage);
    }

    public void rollbackTransaction(TransactionContext ctx, int errorCode, String errorMessage) {
    }

    public void commitTransaction(TransactionContext ctx) {

        Nodebase.nb_request_commit();
    }

    public void associate(Application app, TransactionContext ctx, Object externalKey) {
    }

    public void removeAssociation(Application app, TransactionContext ctx, Object externalKey) {
    }

    public TransactionContext rebind(Application app, Object externalKey) {
        return null;
    }

    public void waitTransactionsToClose(int timeoutSeconds) {
    }
}
