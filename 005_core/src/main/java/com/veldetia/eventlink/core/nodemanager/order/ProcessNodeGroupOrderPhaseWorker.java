package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one child order phase on its own thread and passes any order or runtime exception it
 * throws to the listener.
 */
public class ProcessNodeGroupOrderPhaseWorker implements Runnable
{
    @ExcludeObfuscate
    protected List<Exception> errors = new ArrayList<Exception>();
    protected OrderPhase phase;
    protected Thread workerThread;
    private Logger logger = Logger.getLogger(getClass().getName());

    private OrderPhaseWorkerListener orderPhaseWorkerListener;
    
    protected OrderPhase.Status status;
    
    public OrderPhaseWorkerListener getOrderPhaseWorkerListener()
    {
        return orderPhaseWorkerListener;
    }

    public void setOrderPhaseWorkerListener(OrderPhaseWorkerListener orderPhaseWorkerListener)
    {
        this.orderPhaseWorkerListener = orderPhaseWorkerListener;
    }

    /**
     * For internal use only.<br>
     * Creates a new <code>ProcessNodeGroupOrderPhaseWorker</code> instance.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param phase <code>OrderPhase</code> the phase to start
     * @param listener <code>OrderPhaseWorkerListener</code> the listener that handles the exceptions of this worker
     */
    public ProcessNodeGroupOrderPhaseWorker(OrderPhase phase, OrderPhaseWorkerListener listener)
    {
        this.phase = phase;
        this.orderPhaseWorkerListener = listener;
    }

    /**
     * Retrieves a list of exceptions that occurred while the worker was running.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @return <code>List</code> of <code>Exception</code> the list of exceptions that occurred while
     *         the worker was running
     */
    public List<Exception> getErrors()
    {
        return errors;
    }

    /**
     * An aborted exception is thrown before any other recorded error, even if it is not first in
     * the list. Otherwise the first error is thrown, and it must be an OrderException or the cast
     * fails.
     */
    public void throwWorkerException()
    throws AbortedOrderException, OrderException
    {
        // Check for the first aborted exception to be thrown.
        for (Exception e : errors)
        {
            if (e instanceof AbortedOrderException)
            {
                throw (AbortedOrderException)e;
            }
        }

        // Throw other order exceptions.
        if (hasErrors())
        {
            throw (OrderException)errors.get(0);
        }
    }
    
    /**
     * INTERNAL USE ONLY.<br>
     * Sets the list of exceptions occurred while the worker was running.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param errors <code>List</code> of <code>Exception</code> the exceptions of this worker
     */
    public void setErrors(List<Exception> errors)
    {
        this.errors = errors;
    }

    /**
     * Retrieves the phase handled by this worker.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @return <code>OrderPhase</code> the phase handled by this worker
     */
    public OrderPhase getPhase()
    {
        return phase;
    }

    /**
     * Starts the worker. <br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     */
    public void start()
    {
        // The thread name carries the phase ID so that the thread can be traced in logs.
        workerThread = new Thread(this, "OrderPhaseWorkerThread" + phase.getOrderPhaseID());
        workerThread.start();
    }

    /**
     * Waits for the worker to complete.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none 
     *
     * @exception InterruptedException indicates an interruption of the waiting process.
     */
    public void join() throws InterruptedException
    {
        // start() must have been called first, because before that workerThread is null.
        workerThread.join();
    }

    /**
     * Runs the worker. The order phase is executed while the worker is running.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none<br>
     * If the phase handled by this worker is ready, nothing is done. Otherwise, the phase
     * is executed. An <code>AbortedOrderException</code>, <code>OrderException</code> or <code>RuntimeException</code>
     * thrown by the phase is passed to the listener of this worker.
     * 
     * @see OrderPhase#execute()
     */
    public void run()
    {
        try
        {
            // A phase that is already ready is skipped without running.
            if (phase.isReady())
            {
                return;
            }

            logger.fine("Executing phase, phaseID: " + phase.getOrderPhaseID());
            phase.execute();

        }
        catch (AbortedOrderException e)
        {
            logger.log(Level.INFO, "Exception caught when running phase in thread. Phase ID: " + phase.getOrderPhaseID());
            // Errors go to the listener, not to the errors list. hasErrors stays false unless
            // setErrors fills the list.
            orderPhaseWorkerListener.handleExceptions(e, phase);
        }
        catch (OrderException | RuntimeException e)
        {
            logger.log(Level.INFO, "Exception caught when running phase in thread. Phase ID: " + phase.getOrderPhaseID());
            orderPhaseWorkerListener.handleExceptions(e, phase);
        }
    }

    /**
     * For internal use only. Verifies if this worker has recorded errors. PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @return <code>true</code> if this worker has errors.
     */
    public boolean hasErrors()
    {
        return errors.size() > 0;
    }
}
