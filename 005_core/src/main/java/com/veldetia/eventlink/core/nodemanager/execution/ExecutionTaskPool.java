package com.veldetia.eventlink.core.nodemanager.execution;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Pool of tasks keyed by T whose results of type V come back in completion order, not submission
 * order.
 */
public interface ExecutionTaskPool <T, V>{

	/**
     * Initialize the pool
     * @throws Exception <code>Exception</code>
     */
	public void init() throws Exception;
	
	/**
	 * Must follow init(); the add and fetch methods depend on what start() creates.
	 */
	public void start();
	
	public void shutdown();

    /**
	 * Add an ExecutionTask to the queue for execution
	 * 
	 * @param obj ExecutionTask
	 */
	public void addToQueue(T obj);
    
	/**
	 * Add a list of ExecutionTask to the queue for execution
	 * 
	 * @param objs List of ExecutionTask
	 */
	public void addToQueue(List<T> objs);
	
	
	/**
	 * Wait for the next completed task in the queue
	 * 
	 * @return the future of the completed task
	 */
	public Future<V> getFromQueue();
	
	/**
	 * Get the next completed task in the queue, if none, return immediately a null object
	 * 
	 * @return the future of the completed task, or null
	 */
	public Future<V> pollFromQueue();
	
	/**
	 * Cancel a specific task and remove it from the queue
	 * 
	 * @param obj ExecutionTask
	 */
	public void cancelFromQueue(T obj);
	
	/**
	 * Cancel all tasks and empty the queue
	 */
	public void cancelAllQueue();
}
