/*
 * Runs the orders of one stream. Queued orders go into a blocking queue that a single thread,
 * created in start, drains one at a time; each non-queued order gets its own thread immediately.
 * Both paths initialise and analyse an order only if that has not been done yet, execute it, and
 * then call acknowledgeOrder. acknowledgeOrder decrements the shared orderCount and records
 * lastOrderFinished. isEmpty reports idle only when no order is outstanding and more than
 * idleBeforeCleanup milliseconds have passed.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionException;

@ExcludeObfuscate
public class StreamOrderManagerImpl implements StreamOrderManager, Runnable {

    private long lastOrderFinished;
    private long idleBeforeCleanup;
    /**
     * Orders accepted but not yet acknowledged; it is raised in addOrder before dispatch, so
     * isEmpty cannot report idle while an order is being handed over.
     */
    private int orderCount;


    private long streamID;

    /**
     * Unbounded, so add never blocks the caller.
     */
    private BlockingQueue<StreamOrder> orders = new LinkedBlockingQueue<StreamOrder>();
    private boolean running;
    private Thread mainThread;
    private EventLoader eventLoader;

    private Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public void setStreamID(long streamID) {
        this.streamID = streamID;
    }

    @ExcludeObfuscate
    public void setIdleBeforeCleanup(long idleBeforeCleanup) {
        this.idleBeforeCleanup = idleBeforeCleanup;
    }

    @ExcludeObfuscate
    public void setEventLoader(EventLoader eventLoader) {
        this.eventLoader = eventLoader;
    }

    @Override
    public void start() {
        // the manager counts as idle only after idleBeforeCleanup has passed since start or the last finished order
        lastOrderFinished = System.currentTimeMillis();
        logger.info("Starting stream order manager of stream " + streamID + "...");
        running = true;
        mainThread = new Thread(this, "StreamOrderManagerImpl_" + streamID);
        mainThread.start();
    }

    @Override
    public void stop() {
        logger.info("Stopping stream order manager of stream " + streamID + "...");
        // Clearing the flag and interrupting wakes a blocked take so the loop ends; orders still
        // in the queue are then never taken.
        running = false;
        mainThread.interrupt();
    }

    @Override
    public boolean isEmpty() {
        if (orderCount > 0) {
            return false;
        }
        // For example, with idleBeforeCleanup 60000, a last finish 30 s ago gives false and 61 s
        // ago gives true; the comparison is strictly greater.
        return (System.currentTimeMillis() - lastOrderFinished) > idleBeforeCleanup;
    }

    @Override
    public void addOrder(StreamOrder order) {
        synchronized (this) {
            orderCount++;
        }

        // Queued orders run one after another on the manager thread; others start at once in
        // parallel.
        if (order.isQueuedOrder()) {
            orders.add(order);
        } else {
            executeOrder(order);
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                // take blocks until an order arrives; an interrupt is swallowed and the running
                // flag decides whether to continue.
                StreamOrder order = orders.take();
                handleOrder(order);
            } catch (InterruptedException e) {
            }
        }
        logger.info("Stopped stream order manager of stream " + streamID + ".");
    }

    private void executeOrder(final StreamOrder order) {
        class OrderRunnable implements Runnable {
            public void run() {
                try {
                    if (!order.isInitialised()) {
                        order.init();
                        order.analyse();
                    }
                    order.execute();
                } catch (OrderException e) {
                    // As with queued orders, the failure here calls order.fail().
                    order.fail();
                    eventLoader.addOrderEvent(e.getMsg(), 'E', new Date(), order.getOrderID(), order.getStreamID());
                    logger.log(Level.WARNING, "Execution of order " + order.getOrderID() + " failed.");
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Execution of order " + order.getOrderID() + " failed.", e);
                }
                // Reached after success and after any caught exception, keeping orderCount
                // balanced.
                acknowledgeOrder();
            }
        }

        Thread thread = new Thread(new OrderRunnable(), "StreamOrder_" + order.getOrderID());
        thread.start();
    }

    /**
     * Synchronised on the same monitor as the increment in addOrder, so concurrent order threads
     * update the count consistently.
     */
    private synchronized void acknowledgeOrder() {
        lastOrderFinished = System.currentTimeMillis();
        orderCount--;
    }

    private void handleOrder(StreamOrder order) {
        try {
            if (!order.isInitialised()) {
                order.init();
                order.analyse();
            }
            order.execute();
        } catch (OrderException e) {
            order.fail();
            eventLoader.addOrderEvent(e.getMsg(), 'E', new Date(), order.getOrderID(), order.getStreamID());
            logger.log(Level.WARNING, "Execution of order " + order.getOrderID() + " failed.", e);
        } catch (TransactionException e) {
            logger.log(Level.WARNING, "Execution of order " + order.getOrderID() + " failed.", e);
        }catch (Exception e) {
            logger.log(Level.SEVERE, "Execution of order " + order.getOrderID() + " failed.", e);
        }

        // Every handled order is acknowledged, so orderCount returns to zero once the queue and
        // threads are done.
        acknowledgeOrder();
    }
}
