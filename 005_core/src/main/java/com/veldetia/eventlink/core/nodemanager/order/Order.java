/*
 * Runs one order on one host and keeps its status both in memory and in a per-host order record,
 * written through the order DAO inside Spring transactions. A caller fills the order from value
 * objects with setProperties and setOrderPhases, then calls create to store a NOTSTARTED record.
 * Later it calls execute, which starts the order by keeping only this host's phases and numbering
 * them, runs the pending phases in two rounds, and ends in one of the final states. requestAbort
 * sets a flag that execute checks before each pending phase, and subclasses supply init and
 * analyse. The DAO, transaction manager, config, factory, event loader and trace log must be
 * injected through the setters before these calls.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.OrderDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderId;
import com.veldetia.eventlink.core.nodemanager.vo.HostOrderVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public abstract class Order {

    @ExcludeObfuscate
    public enum Type {
        RESTART_NODE,
        DISABLE_NODE,
        ENABLE_NODE,
        KILL_NODE,
        COPY_NODE_DATA,
        REPROCESS,
        RUN_SCHEDULE,
        SETTINGS,
        CHANGE_STREAM_NAME,
        START_STREAM,
        STOP_STREAM,
        RESTART_STREAM,
        RECONFIGURE_STREAM,
        HIDE_STREAM,
        DELETE_STREAM,
        DELETE_NODE_LOG,
        TAKE_OFFLINE,
        ABORT_ORDER,
        RECONFIGURE_SYSTEMCONFIG,
        RECONFIGURE_HOSTPORTS,
        RECONFIGURE_HOSTDIRECTORIES,
        /**
         * setProperties falls back to this when the stored name matches no constant, while
         * OrderFactory.getOrder rejects it with an error.
         */
        INVALID,
        START_LOOKUP_SERVER,
        STOP_LOOKUP_SERVER
    }

    @ExcludeObfuscate
    public enum Status {
        NOTSTARTED,
        EXECUTING,
        COMPLETED,
        FAILED,
        IGNORED,
        ABORTED
    }

    protected long orderID;
    protected long streamID;
    protected Type type;
    /**
     * Null until create or setState runs; isInitialised already reports true while it is null,
     * because null is not NOTSTARTED.
     */
    private Status status;
    protected String host;
    protected int maxConcurrentCollectorStartup;

    protected OrderDao orderDao;
    protected PlatformTransactionManager transactionManager;
    protected TransactionConfig transactionConfig;

    /**
     * start replaces this list with only the phases whose host equals this order's host, so phases
     * for other hosts are dropped for good.
     */
    protected List<OrderPhase> orderPhases = new ArrayList<>();
    /**
     * Holds phases whose first run threw OrderWaitException; execute runs them once more after the
     * first round.
     */
    protected List<OrderPhase> orderPhasesSecondRound = new ArrayList<>();
    protected OrderPhaseFactory orderPhaseFactory;
    private EventLoader eventLoader;

    protected TraceLog traceLog;

    protected boolean queuedOrder = true;
    /**
     * Set only by requestAbort, read only by execute, and never cleared.
     */
    private boolean aborted;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    @ExcludeObfuscate
    public void setHost(final String host) {
        this.host = host;
    }

    @ExcludeObfuscate
    public void setOrderDao(final OrderDao orderDao) {
        this.orderDao = orderDao;
    }

    @ExcludeObfuscate
    public void setTransactionManager(final PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @ExcludeObfuscate
    public void setTransactionConfig(final TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    @ExcludeObfuscate
    public void setOrderPhaseFactory(final OrderPhaseFactory orderPhaseFactory) {
        this.orderPhaseFactory = orderPhaseFactory;
    }

    @ExcludeObfuscate
    public void setEventLoader(final EventLoader eventLoader) {
        this.eventLoader = eventLoader;
    }

    @ExcludeObfuscate
    public void setTraceLog(final TraceLog traceLog) {
        this.traceLog = traceLog;
    }

    public long getOrderID() {
        return orderID;
    }

    public long getStreamID() {
        return streamID;
    }

    public Type getType() {
        return type;
    }

    public boolean isInitialised() {
        return status != Status.NOTSTARTED;
    }

    /**
     * For example FAILED gives true and EXECUTING gives false.
     */
    public boolean isReady() {
        return status == Status.ABORTED || status == Status.COMPLETED || status == Status.FAILED
                || status == Status.IGNORED;
    }

    public boolean isQueuedOrder() {
        return queuedOrder;
    }

    /**
     * The base version accepts every order on this host.
     */
    public boolean isThisHostOrder() throws OrderException {
        return true;
    }

    /**
     * A null stream id leaves streamID unchanged, which is 0 on a new object.
     */
    public void setProperties(final OrderVO orderVO) throws OrderException {
        logger.fine("Got order: " + orderVO.toString());

        orderID = orderVO.getOrderId();
        if (orderVO.getStreamId() != null) {
            streamID = orderVO.getStreamId();
        }

        try {
            type = Type.valueOf(orderVO.getType());
        } catch (IllegalArgumentException e) {
            // unknown type names fall back to INVALID
            type = Type.INVALID;
        }
    }

    public void setState(final HostOrderVO hostOrderVO) {
        // valueOf throws IllegalArgumentException if the stored string matches no Status name.
        status = Status.valueOf(hostOrderVO.getStatus());
    }

    /**
     * Phases are appended, so calling this twice keeps the phases from the first call.
     */
    public void setOrderPhases(final List<OrderPhaseVO> phaseList) throws OrderException {
        for (OrderPhaseVO phase : phaseList) {
            OrderPhase orderPhase = orderPhaseFactory.createOrderPhase(phase);
            orderPhase.setProperties(phase);
            orderPhases.add(orderPhase);
        }
    }

    /**
     * Writes the record keyed by order id and host in its own transaction. On a DAO error the
     * transaction is rolled back and the error is rewrapped, but the in-memory status stays
     * NOTSTARTED.
     */
    public void create() throws OrderException {
        status = Status.NOTSTARTED;

        HostOrderVO hostOrderVO = new HostOrderVO();
        HostOrderId hostOrderId = new HostOrderId();
        hostOrderId.setOrderId(orderID);
        hostOrderId.setHost(host);
        hostOrderVO.setId(hostOrderId);
        hostOrderVO.setStatus(status.toString());

        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            orderDao.createHostOrder(hostOrderVO);
            transactionManager.commit(transaction);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01013"));
        }
    }

    /**
     * The order reacts to the flag only when execute reaches its next pending phase; the request
     * is also passed to every phase loaded at this moment.
     */
    public void requestAbort() {
        logger.info("Requesting abort for order " + orderID);

        traceLog.log("Aborting '" + type + "' order (ID: " + orderID + ")", streamID, "L");
        aborted = true;

        for (OrderPhase orderPhase : orderPhases) {
            orderPhase.requestAbort();
        }
    }

    public abstract void init() throws OrderInitException;

    public abstract void analyse() throws OrderException;

    /**
     * Phases recover in list order, and the first OrderException stops the loop and propagates.
     */
    public void crashRecovery() throws OrderException {
        for (OrderPhase orderPhase : orderPhases) {
            orderPhase.crashRecovery();
        }
    }

    /**
     * start does nothing if the order has already started. Phases that already report ready are
     * skipped in both rounds.
     */
    public void execute() throws OrderException {
        start();
        printStartTraceLog();

        // first round of order phase execution
        for (int i = 0; i < orderPhases.size(); i++) {
            OrderPhase phase = orderPhases.get(i);
            if (!phase.isReady()) {
                // When an abort is pending, the order stops before this phase if the phase is
                // abortable, if it is at index 0, or if the phase before it is abortable. Only a
                // non-abortable phase that follows a non-abortable phase still runs. Example: A is
                // abortable and B is not; an abort flagged before B gives i=1, B is not abortable
                // but A is, so the order ends ABORTED.
                if (aborted) {
                    if (phase.isAbortable()) {
                        finishAborted();
                        return;
                    } else if (i > 0) {
                        if (orderPhases.get(i - 1).isAbortable()) {
                            finishAborted();
                            return;
                        }
                    } else {
                        finishAborted();
                        return;
                    }
                }
                try {
                    phase.execute();
                } catch (AbortedOrderException e) {
                    finishAborted();
                    return;
                } catch (OrderWaitException e) {
                    // move the order phase to the second round
                    orderPhasesSecondRound.add(phase);
                    // A waiting phase is not a failure: the loop goes on to the next phase and
                    // retries this one in the second round.
                    phase.setWaiting();
                } catch (OrderException e) {
                    // A critical phase failure marks the order FAILED and rethrows with the order
                    // and phase ids. A non-critical failure only records a warning event, and the
                    // loop continues.
                    if (phase.isCriticalPhase()) {
                        finishFailed();
                        throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01053",
                                Long.valueOf(getOrderID()), Long.valueOf(phase.getOrderPhaseID())));
                    }
                    eventLoader.addOrderEvent(e.getMsg(), 'W', new Date(), orderID, streamID);
                    logger.log(Level.INFO, "Order phase " + phase.getOrderPhaseID() + " failed.", e);
                } catch (Exception e) {
                    finishFailed();
                    logger.log(Level.WARNING, "Unexpected error while executing order " + getOrderID()
                            + " phase " + phase.getOrderPhaseID(), e);
                    throw new OrderException(new ELMessage("NODEMANAGER01053",
                            Long.valueOf(getOrderID()), Long.valueOf(phase.getOrderPhaseID())));
                }
            }
        }

        // second round of order phase execution
        for (int i = 0; i < orderPhasesSecondRound.size(); i++) {
            OrderPhase phase = orderPhasesSecondRound.get(i);
            if (!phase.isReady()) {
                if (aborted) {
                    if (phase.isAbortable()) {
                        finishAborted();
                        return;
                    } else if (i > 0) {
                        if (orderPhasesSecondRound.get(i - 1).isAbortable()) {
                            finishAborted();
                            return;
                        }
                    } else {
                        finishAborted();
                        return;
                    }
                }

                try {
                    phase.execute(true);
                } catch (AbortedOrderException e) {
                    finishAborted();
                    return;
                } catch (OrderException e) {
                    if (phase.isCriticalPhase()) {
                        finishFailed();
                        throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01053",
                                Long.valueOf(getOrderID()), Long.valueOf(phase.getOrderPhaseID())));
                    }
                    eventLoader.addOrderEvent(e.getMsg(), 'W', new Date(), orderID, streamID);
                    logger.log(Level.INFO, "Order phase " + phase.getOrderPhaseID() + " failed.", e);
                }
            }
        }

        // Reached when no critical phase failed and no abort ended the loop, even if non-critical
        // phases failed.
        finishSuccess();
    }

    /**
     * Meant for callers that cannot handle OrderException. A storage error is only logged, and the
     * in-memory status is already FAILED by then.
     */
    public void fail() {
        try {
            finishFailed();
        } catch (OrderException e) {
            logger.log(Level.WARNING, "Unable to mark order failed.", e);
        }
    }

    /**
     * Works like fail but sets the order to IGNORED.
     */
    public void ignore() {
        try {
            finishIgnored();
        } catch (OrderException e) {
            logger.log(Level.WARNING, "Unable to mark order ignored.", e);
        }
    }

    protected void printStartTraceLog() {
        traceLog.log("Executing '" + type + "' order (ID: " + orderID + ").", streamID, "L");
    }

    /**
     * Only the first call does any work: it moves NOTSTARTED to EXECUTING, filters the phases and
     * stores the start time and phase records in one transaction. Any other status, including
     * null, returns at once.
     */
    protected void start() throws OrderException {
        if (status == Status.NOTSTARTED) {
            status = Status.EXECUTING;
        } else {
            // already started, nothing to do
            return;
        }
        List<OrderPhase> hostPhases = new ArrayList<>();
        for (OrderPhase orderPhase : orderPhases) {
            // Each phase's getHost must not be null, or this comparison throws.
            if (orderPhase.getHost().equals(host)) {
                hostPhases.add(orderPhase);
            }
        }
        orderPhases = hostPhases;

        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            HostOrderVO hostOrderVO = orderDao.getHostOrder(orderID, host);
            hostOrderVO.setStatus(status.toString());

            DBDate dbDate = new DBDate(new Date());
            hostOrderVO.setStartTimeGMT(dbDate.getGMT());
            hostOrderVO.setStartTimeSystem(dbDate.getSystem());
            hostOrderVO.setStartTimeLocal(dbDate.getLocal());
            hostOrderVO.setStartTimeSystemTZ(dbDate.getSystemTZ());
            hostOrderVO.setStartTimeLocalTZ(dbDate.getLocalTZ());

            // Ids count from 1, and each parent's children are numbered right after it. Example: a
            // parent with two children followed by another parent gives 1, 2, 3 and then 4. Only
            // the top-level phases' value objects are stored.
            int orderPhaseID = 1;
            List<OrderPhaseVO> phases = new ArrayList<>();
            for (OrderPhase orderPhase : orderPhases) {
                orderPhase.setOrderID(orderID);
                orderPhase.setOrderPhaseID(orderPhaseID++);
                List<OrderPhase> childPhases = orderPhase.getChildPhases();
                if (childPhases.size() > 0) {
                    for (OrderPhase childPhase : childPhases) {
                        childPhase.setOrderPhaseID(orderPhaseID++);
                    }
                }
                OrderPhaseVO orderPhaseVO = orderPhase.toVO();
                phases.add(orderPhaseVO);
            }

            orderDao.updateHostOrder(hostOrderVO);
            orderDao.addOrderPhases(phases);

            transactionManager.commit(transaction);
        } catch (DaoException e) {
            logger.log(Level.WARNING, "Unable to start order.", e);
            transactionManager.rollback(transaction);
            // By now status is already EXECUTING and the phase list is already filtered in memory,
            // so calling start again does nothing.
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01013"));
        }
    }

    protected void finishFailed() throws OrderException {
        finish(Status.FAILED);
    }

    protected void finishAborted() throws OrderException {
        finish(Status.ABORTED);
    }

    protected void finishSuccess() throws OrderException {
        finish(Status.COMPLETED);
    }

    protected void finishIgnored() throws OrderException {
        finish(Status.IGNORED);
    }

    /**
     * The status is set before the write. If the DAO fails, the rollback leaves the stored record
     * as it was, but the in-memory status keeps the new value.
     */
    private void finish(final Status status) throws OrderException {
        traceLog.log(
                "'" + type + "' order (ID: " + orderID + ") execution finished, status was '"
                        + status + "'.", streamID, "L");

        this.status = status;

        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            HostOrderVO hostOrderVO = orderDao.getHostOrder(orderID, host);
            hostOrderVO.setStatus(status.toString());

            // One Date gives all five end-time fields the same instant.
            DBDate dbDate = new DBDate(new Date());
            hostOrderVO.setEndTimeGMT(dbDate.getGMT());
            hostOrderVO.setEndTimeSystem(dbDate.getSystem());
            hostOrderVO.setEndTimeLocal(dbDate.getLocal());
            hostOrderVO.setEndTimeSystemTZ(dbDate.getSystemTZ());
            hostOrderVO.setEndTimeLocalTZ(dbDate.getLocalTZ());

            orderDao.updateHostOrder(hostOrderVO);

            transactionManager.commit(transaction);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01014"));
        }
    }

}
