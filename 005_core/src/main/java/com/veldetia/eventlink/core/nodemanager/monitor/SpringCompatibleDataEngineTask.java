/*
 * Pairs a DataEngineTask with its run interval so that SpringCompatibleDataEngine.setTasks can
 * register both together.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEngineTask;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

@ExcludeObfuscate
public interface SpringCompatibleDataEngineTask {
    
    public long getInterval();
    
    public DataEngineTask getDataEngineTask();

}
