/*
 * Marks the callables that ExecutionTaskPoolImpl can queue and run.
 */
package com.veldetia.eventlink.core.nodemanager.execution;

import java.util.concurrent.Callable;

public interface ExecutionTask<V> extends Callable<V> {

}
