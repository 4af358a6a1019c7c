/*
 * Abstract factory whose subclasses choose which ProcessExecutor implementation each
 * createProcessExecutor call returns.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

@ExcludeObfuscate
public abstract class ProcessExecutorFactory {
    @ExcludeObfuscate
    public abstract ProcessExecutor createProcessExecutor();
}
