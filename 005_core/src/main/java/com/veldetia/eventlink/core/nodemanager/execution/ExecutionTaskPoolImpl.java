/*
 * Runs ExecutionTask callables on a thread pool and hands back their futures in the order the
 * tasks finish. init builds the executor and start wraps it in an ExecutorCompletionService, so
 * queueing and retrieving need both to have run. futureObjMap ties each queued task to its future,
 * so one task can be cancelled on its own. A task leaves the map when its future is retrieved or
 * cancelled. shutdown cancels everything still mapped and stops the executor, so a restart needs
 * init and then start again.
 */
package com.veldetia.eventlink.core.nodemanager.execution;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ExecutionTaskPoolImpl<T extends ExecutionTask<V>,V> implements ExecutionTaskPool<T,V> {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private static final int DEFAULT_POOL_SIZE=10;

	/*
	 * < ExecutionTask, its Future >
	 */
	private Map<T, Future<V>> futureObjMap = Collections.synchronizedMap(new HashMap<T,Future<V>>());
	private CompletionService<V> completionServ=null;
	private ExecutorService executorServ=null;
	private int poolSize = DEFAULT_POOL_SIZE;
	
	private boolean started=false;
	
	public ExecutionTaskPoolImpl()
	{
	}

	public ExecutionTaskPoolImpl(int poolSize)
	{
		this();
		this.poolSize=poolSize;
	}
	
	@Override
	public void init() throws Exception {
		logger.info("initializing ExecutionTaskPool...");

		// For example, new ExecutionTaskPoolImpl(0) fails here, before any executor exists; a size
		// of 1 gives a single-thread executor.
		if (this.poolSize <=0 ) throw new Exception("Invalid value for no. of pool size ["+this.poolSize+"]");

		// if poolSize = 1, it is equivalent to a single thread execution
		executorServ=this.poolSize == 1?Executors.newSingleThreadExecutor():Executors.newFixedThreadPool(this.poolSize);

		logger.info("ExecutionTaskPool is initialized successfully.");
	}

	@Override
	public void start()
	{
		logger.info("Starting up ExecutionTaskPool...");

		// A repeated start keeps the existing completion service, so futures already queued in it
		// are not lost.
		if (!started)
		{
			completionServ = new ExecutorCompletionService<V>(executorServ);
			started=true;
		}	
		
		logger.info("ExecutionTaskPool is started successfully.");
	}
	
	@Override
	public void shutdown()
	{
		logger.info("Shutting down ExecutionTaskPool...");
		
		//clean up the live futures
		cancelAllQueue();
		
        // Queued work is refused first and running tasks get 5 seconds to finish; after that,
        // shutdownNow interrupts the workers and waits 5 more seconds.
        executorServ.shutdown();
        
        try {
			if (!executorServ.awaitTermination(5, TimeUnit.SECONDS))
			{
				executorServ.shutdownNow();
				
				if (!executorServ.awaitTermination(5, TimeUnit.SECONDS)){
					logger.info("ExecutionTaskPool will be shutting down in 5 second...");
				}
			}
			
			logger.info("ExecutionTaskPool is shutdown successfully");
        } catch (InterruptedException e) {
			logger.warning(e.getMessage());
        	executorServ.shutdownNow();
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
			logger.info("ExecutionTaskPool is shutdown successfully");
        }
        finally {
        	// Reset even when interrupted, so a later start builds a fresh completion service.
        	started=false;
		}
	}
	
	@Override
	public synchronized void addToQueue(List<T> objs) {
		if (!executorServ.isShutdown()) {
			if (objs != null && !objs.isEmpty()) {
				for (T obj : objs) {
					try {
						Callable<V> callableObj = obj;
						// A task added twice keeps only its latest future in the map; a failed
						// submit is logged and the loop moves on to the next task.
						futureObjMap.put(obj, completionServ.submit(callableObj));
					}
					catch (Exception e) {
						logger.warning(e.getMessage());
					}
				}
			}
		}
		else logger.info("ExecutionTaskPool is not started.");
	}

	@Override
	public synchronized void addToQueue(T obj) {
		if (!executorServ.isShutdown()) {
			try {
				Callable<V> callableObj = obj;
				futureObjMap.put(obj, completionServ.submit(callableObj));
			}
			catch (Exception e) {
				logger.warning(e.getMessage());
			}
		}
		else logger.info("ExecutionTaskPool is not started.");
	}
	
	@Override
	public synchronized void cancelAllQueue() {
		if (!futureObjMap.isEmpty())
		{
	        for (Future<V> obj:futureObjMap.values()) {
	        	if (!obj.isDone() || !obj.isCancelled())
		        	obj.cancel(true);
	        }
	        futureObjMap.clear();
		}
	}

	@Override
	public synchronized void cancelFromQueue(T obj) {
		if (futureObjMap.containsKey(obj)) {
			Future<V> future = futureObjMap.get(obj);
			// cancel(true) may interrupt the task if it is running; the map entry is dropped
			// either way.
			future.cancel(true);
			futureObjMap.remove(obj);
		}
	}

	@Override
	public Future<V> getFromQueue() {
		Future<V> future = null;
		try {
			if (!executorServ.isShutdown()) {
				// Blocks outside the pool lock until some task finishes, so other threads can
				// still add or cancel while it waits.
				future = completionServ.take();
				
				synchronized (this) {
				 T key=null;
				 for (T obj:this.futureObjMap.keySet()) {
					 // The completion service hands back the same future that submit returned, so
					 // this scan finds the task that produced it, and removing the entry keeps
					 // only pending tasks mapped.
					 if (this.futureObjMap.get(obj).equals(future)){
						 key = obj;
						 break;
					 }
				 }
				 futureObjMap.remove(key);
				}
			}
			else logger.info("TaskManager is not started.");
		} catch (Exception ex) {
			logger.warning(ex.getMessage());
		}
		return future;
	}

	@Override
	public synchronized Future<V> pollFromQueue() {
		Future<V> future = null;
		try {
			if (!executorServ.isShutdown()) {
				// Returns null at once when nothing has finished; the whole method holds the lock
				// because poll never blocks.
				future = completionServ.poll();
				if (future != null)
				{
					 T key=null;
					 for (T obj:this.futureObjMap.keySet()) {
						 if (this.futureObjMap.get(obj).equals(future)){
							 key = obj;
							 break;
						 }
					 }
					 futureObjMap.remove(key);
				}
			}
			else logger.info("TaskManager is not started.");
		} catch (Exception ex) {
			logger.warning(ex.getMessage());
		}
		return future;
	}
	
	public int getPoolSize()
	{
		return poolSize;
	}

	public boolean isStarted()
	{
		return started;
	}
}
