/*
 * Removes an active stream from this host. execute drops the stream's controller from the
 * StreamManager and deletes the stream's execution record for this host in its own transaction. It
 * then marks the order finished and unregisters the stream from the trace log. The stream manager
 * and DAO come through setters and are used by execute, so they must be set before it runs. init
 * and analyse do nothing.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.stream.StreamManager;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class HideStreamOrder extends Order {
    StreamManager streamManager;
    private StreamDao streamDao;
    
    private Logger logger = Logger.getLogger(getClass().getName());
    
    public HideStreamOrder() {
    }

    @ExcludeObfuscate
    public void setStreamManager(StreamManager streamManager) {
        this.streamManager = streamManager;
    }

    @ExcludeObfuscate
    public void setStreamDao(StreamDao streamDao) {
        this.streamDao = streamDao;
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        // A stream ID of 0 is refused here, so execute is not reached for an order without a
        // stream.
        if (getStreamID()==0) {
            throw new OrderException(new ELMessage("NODEMANAGER01084"));
        }
    }

    @Override
    public void init() throws OrderInitException {
    }

    @Override
    public void analyse() throws OrderException {
    }
    
    @Override
    public void execute() throws OrderException {
        start();
        long streamId = getStreamID();
        StreamController streamController = streamManager.getStream(streamID);
        // An unknown or inactive stream is only logged. The order still finishes successfully and
        // the stream is still unregistered from the trace log.
        if (streamController!=null) {
            // The stream leaves the manager before the database delete. If the delete fails, the
            // stream stays removed in memory while its record remains.
            streamManager.removeStream(streamId);
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                logger.finest("Hiding stream "+streamId);
                // The stream version ID comes from the controller fetched above, so the controller
                // has to be looked up before it is removed.
                streamDao.deleteExecStream(streamController.getStreamVersionID(), host);
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                logger.warning("Unable to hide stream: "+e);
                // The transaction is rolled back first. The new message is built from the DAO
                // error's message and NODEMANAGER01091. finishSuccess and the trace-log
                // unregistration are skipped on this path.
                throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01091"));
            }

        } else {
            logger.warning("Unable to hide stream "+streamId+" because it is not active");
        }
        finishSuccess();
        traceLog.unregisterStream(getStreamID());
    }

}
