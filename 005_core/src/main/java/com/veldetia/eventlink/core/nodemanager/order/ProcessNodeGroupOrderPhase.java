package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.TransactionStatus;

/**
 * An order phase that executes the child order phases of a group of nodes in worker threads.
 * 
 */
@ExcludeObfuscate
public class ProcessNodeGroupOrderPhase extends OrderPhase implements OrderPhaseWorkerListener
{

    /**
     * Creates a logger for logging the messages sent by methods of this class.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());
    /**
     * The identifier of the stream the order phase belongs to.
     */
    private long streamID;
    private String streamName;
    /**
     * The maximum number of concurrent node startups allowed.
     */
    protected int maxConcurrentNodeStartup;
    /**
     * Whether the start and wait phases of the nodes are left out.
     * 
     */
    protected boolean noNodeStart = false;
    /**
     * The list of child order phases that belong to this phase.
     */
    protected List<OrderPhase> orderPhases = new ArrayList<OrderPhase>();
    /**
     * The nodes belonging to the stream.
     */
    protected List<ProcessNode> nodes = null;
    /**
     * The list of directory nodes to be started.
     */
    protected List<DirectoryNode> dirNodes = null;
    /**
     * The factory instance that creates order phases.
     */
    protected OrderPhaseFactory orderPhaseFactory = null;
    /**
     * The target identifier of the child order phases.
     */
    protected String phaseTarget = "";
    /**
     * The number of child order phases of each type not yet handled.
     */
    protected Map<OrderPhase.Type, Integer> phaseTypeCounter = new HashMap<OrderPhase.Type, Integer>();
    /**
     * The current order phase index.
     */
    private int phaseIndex = 0;
    /**
     * A list of thrown aborted exceptions.
     */
    private List<AbortedOrderException> abortedExceptions = new ArrayList<AbortedOrderException>();
    /**
     * A list of thrown order exceptions.
     */
    private List<OrderException> orderExceptions = new ArrayList<OrderException>();

    public void setMaxConcurrentNodeStartup(int maxConcurrentNodeStartup)
    {
        this.maxConcurrentNodeStartup = maxConcurrentNodeStartup;
    }
    
    /**
     * Defines the nodes to be initialised. PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param nodes <code>List</code> of <code>ProcessNode</code> the nodes to be prepared and started.
     */
    public void setNodes(List<ProcessNode> nodes)
    {
        this.nodes = nodes;
    }

    /**
     * Defines the directory nodes to be started.
     * 
     * @param dirNodes <code>List</code> of <code>DirectoryNode</code> the directory nodes to be started.
     */
    public void setDirectoryNodes(List<DirectoryNode> dirNodes)
    {
        this.dirNodes = dirNodes;
    }

    /**
     * Sets the factory instance that is used to create the child order phases.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param orderPhaseFactory <code>OrderPhaseFactory</code> the instance to be used to create
     *        order phases.
     */
    public void setOrderFactory(OrderPhaseFactory orderPhaseFactory)
    {
        this.orderPhaseFactory = orderPhaseFactory;
    }

    /**
     * Retrieves the String target identifier of the child order phases.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @return <code>String</code> the target identifier of the child order phases.
     */
    public String getPhaseTarget()
    {
        return phaseTarget;
    }

    /**
     * Sets the String target identifier of the child order phases.
     * 
     * @param phaseTarget <code>String</code> the target identifier of the child order phases.
     */
    public void setPhaseTarget(String phaseTarget)
    {
        this.phaseTarget = phaseTarget;
    }

    /**
     * Sets the identifier of the stream.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param streamId <code>long</code> the identifier of the stream.
     */
    public void setStreamId(long streamId)
    {
        this.streamID = streamId;
    }

    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }

    /**
     * INTERNAL USE ONLY.<br>
     * Sets the properties of this node group order phase. PRECONDITIONS: none POSTCONDITIONS: the properties
     * of the node group phase are configured
     *
     * @param orderPhaseVO <code>OrderPhaseVO</code> a value object which contains the information about the node group phase
     * @param graph <code>Graph</code> describes the graph of the stream, for internal use only.
     */
    public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph)
    {
        super.setProperties(orderPhaseVO);
        this.streamID = orderPhaseVO.getStreamId();
        this.orderID = orderPhaseVO.getId().getOrderId();
    }

    /**
     * INTERNAL USE ONLY.<br>
     * Maps the attributes of the order phase to those of a value object. PRECONDITIONS: none POSTCONDITIONS:
     * none
     *
     * @return <code>OrderPhaseVO</code> a value object containing the attributes of the order phase
     * @see com.veldetia.eventlink.core.nodemanager.order.OrderPhase#toVO()
     */
    @Override
    public OrderPhaseVO toVO()
    {
        OrderPhaseVO orderPhaseVO = super.toVO();
        orderPhaseVO.setInfo1(streamName);
        orderPhaseVO.setStreamId(streamID);
        orderPhaseVO.setInfo2(phaseTarget);
        return orderPhaseVO;
    }

    /**
     * INTERNAL USE ONLY.<br>
     * Keeps only the child order phases of this host, numbers them and stores them in the
     * Operational Database. PRECONDITIONS: the status of this phase is <code>EXECUTING</code>
     * POSTCONDITIONS: the child order phases are stored
     * 
     * @exception OrderException indicates an error while storing the order phases
     */
    protected void startSubPhases() throws OrderException
    {
        // Does nothing unless start() has put this phase into EXECUTING.
        if (status != OrderPhase.Status.EXECUTING)
            return;
        logger.fine("Starting sub phases");

        List<OrderPhase> hostPhases = new ArrayList<OrderPhase>();
        logger.finer("The host: " + host);
        // Child phases belonging to other hosts are dropped from orderPhases for good. The list's
        // size after this filter is the number of phases that execute iterates over.
        phaseTypeCounter.clear();
        for (OrderPhase orderPhase : orderPhases)
        {
            logger.finer(orderPhase.getType() + "/" + orderPhase.getOrderPhaseID() + "/" + orderPhase.getHost());
            if (orderPhase.getHost().equals(host))
            {
                hostPhases.add(orderPhase);
                Integer typeCount = phaseTypeCounter.get(orderPhase.getType());
                phaseTypeCounter.put(orderPhase.getType(), typeCount == null ? 1 : typeCount + 1);
            }
        }
        // phaseTypeCounter is recalculated during the filter. It counts only the phases of this
        // host.
        orderPhases = hostPhases;

        TransactionStatus ts = transactionManager.getTransaction(transactionConfig);
        try
        {
            // Add node management phases
            long orderPhaseID = this.orderPhaseID;
            List<OrderPhaseVO> phases = new ArrayList<OrderPhaseVO>();

            for (OrderPhase orderPhase : orderPhases)
            {
                orderPhase.setOrderID(orderID);
                orderPhase.setOrderPhaseID(++orderPhaseID);
                OrderPhaseVO orderPhaseVO = orderPhase.toVO();
                phases.add(orderPhaseVO);
            }

            // Every child row is inserted in one transaction. On a DaoException none of them is
            // kept.
            orderDao.addOrderPhases(phases);

            transactionManager.commit(ts);
        }
        catch (DaoException e)
        {
            logger.log(Level.WARNING, "Unable to add sub phases.", e);
            transactionManager.rollback(ts);
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01013"));
        }
    }

    /**
     * INTERNAL USE ONLY.<br>
     * Spawns and starts child order phase worker threads, at most <code>maxConcurrentNodeStartup</code> and
     * only for phases of the same type.
     * 
     */
    private void spawnPhaseWorkers(List<ProcessNodeGroupOrderPhaseWorker> workers)
    {
        // Each pass takes the next phase in list order and lowers the remaining count for its
        // type. The batch ends when maxConcurrentNodeStartup workers have started, or when the
        // last phase of that type has been taken. A batch therefore never mixes two types.
        for (int i = 0; i < maxConcurrentNodeStartup; i++)
        {
            OrderPhase phase = orderPhases.get(phaseIndex);

            int phaseTypeCount = phaseTypeCounter.get(phase.getType());

            logger.finest("Generating worker threads, phase type: " + phase.getType() + "(" + phaseTypeCount + "), current phase index: " + phaseIndex + ", concurrent index: " + i);
            phaseIndex++;
            phaseTypeCount--;
            phaseTypeCounter.put(phase.getType(), phaseTypeCount);

            // Phases that are already ready are skipped and don't count towards the limit.
            if (!phase.isReady())
            {
                ProcessNodeGroupOrderPhaseWorker workerThread = new ProcessNodeGroupOrderPhaseWorker(phase, this);
                workers.add(workerThread);

                workerThread.start();
                logger.fine("Worker started, phaseID: " + phase.getOrderPhaseID() + ", type: " + phase.getType());
            }
            else
            {
                // A phase that is already ready does not take up a worker slot. The loop keeps
                // going, so one more phase can be taken in its place.
                i--;
            }

            // Because of this break, a type with 5 phases and a limit of 3 runs in two batches: 3
            // phases, then 2. The next type starts only in the batch after that.
            if (phaseTypeCount == 0)
                break;
        }
    }

    /**
     * Starts the child order phases of this phase. PRECONDITIONS: none POSTCONDITIONS: the child order phases
     * of this phase are executed and their status is set to <code>OrderPhase.Status.SUCCESSFUL</code>
     *
     * @exception AbortedOrderException indicates an error with the executed child order phase(s), the group order phase has been aborted
     * @exception OrderException indicates an error with the executed child order phase(s), the group order phase has failed.
     *
     * @see com.veldetia.eventlink.core.nodemanager.order.OrderPhase#execute()
     */
    @Override
    public void execute() throws AbortedOrderException, OrderException
    {
        logger.fine("Start executing child phases...");
        start();

        startSubPhases();

        logger.fine("Starting workers with max concurrent node startup " + maxConcurrentNodeStartup);
        // This size is taken after startSubPhases has filtered the list to this host. It bounds
        // phaseIndex in the batch loop.
        int noOfPhases = orderPhases.size();
        phaseIndex = 0;
        logger.fine("Number of sub phases: " + noOfPhases);

        // No limit given: all phases may run at once.
        if (maxConcurrentNodeStartup <= 0)
        {
            // A limit of 0 or below means no limit. In that case each batch is bounded only by the
            // type boundaries.
            maxConcurrentNodeStartup = noOfPhases;
        }

        // Execute the order phases, max specified by maxConcurrentNodeStartup.
        while (phaseIndex < noOfPhases) {
            logger
                    .finest("Starting generation of workers, current phase index: "
                            + phaseIndex);
            List<ProcessNodeGroupOrderPhaseWorker> workers = new ArrayList<ProcessNodeGroupOrderPhaseWorker>();
            spawnPhaseWorkers(workers);

            // Wait for workers to complete before starting more phases.
            try
            {
                logger.fine("Waiting for workers to complete, phases in this batch: " + (phaseIndex - workers.size()) + " - " + (phaseIndex - 1));
                // Every worker in the batch is joined before the next batch is spawned. So every
                // phase of one type finishes before any phase of a later type starts.
                for (ProcessNodeGroupOrderPhaseWorker workerThread : workers)
                {
                    workerThread.join();
                }
            }
            catch (InterruptedException e)
            {
            }
            // Update for which index we are
            logger.fine("Phase(s) executed up to index: " + (phaseIndex - 1) + ". Number of phases remaining: " + (noOfPhases - phaseIndex));

        }

        // An aborted child outranks a failed one. Only the first recorded exception of the winning
        // kind is rethrown.
        if (abortedExceptions.size() > 0)
        {
            finishAborted();
            throw abortedExceptions.get(0);
        }

        if (orderExceptions.size() > 0)
        {
            finishFailed();
            throw orderExceptions.get(0);
        }

        finishSuccess();
    }

    /**
     * Sets the value indicating whether the start and wait phases of the nodes are left out.
     * 
     * @param noNodeStart <code>boolean</code> <code>true</code> if the nodes are not to be started.
     */
    public void setNoNodeStart(boolean noNodeStart)
    {
        this.noNodeStart = noNodeStart;
    }

    /**
     * Records an exception thrown during the execution of a child order phase.<br>
     * PRECONDITIONS: none POSTCONDITIONS: the exception is added to the list of aborted or order exceptions
     * according to its type.
     *
     * @param e <code>Exception</code> the exception thrown in the execution of the node worker thread belonging to the group.
     * @param phase <code>OrderPhase</code> a child phase in the group that originated the exception.
     */
    public void handleExceptions(Exception e, OrderPhase phase)
    {
        // This is called from the worker threads. Any exception that is neither aborted nor an
        // order exception is recorded as a failure of the order in the child phase.
        if (e instanceof AbortedOrderException)
        {
            abortedExceptions.add((AbortedOrderException)e);
        }
        else if (e instanceof OrderException)
        {
            orderExceptions.add((OrderException)e);
        }
        else
        {
            orderExceptions.add(new OrderException(new ELMessage("NODEMANAGER01053",
                    Long.valueOf(orderID), Long.valueOf(phase.getOrderPhaseID()))));
        }

        logger.log(Level.INFO, e.getClass().getSimpleName() + " caught. Phase ID: " + phase.getOrderPhaseID() + ", phase type: " + phase.getType(), e);
    }
}
