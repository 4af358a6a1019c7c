/*
 * Allows tasks to be registered through one collection setter: setTasks calls addTask once per
 * element, passing that task's DataEngineTask and its interval.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEngine;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.Collection;

@ExcludeObfuscate
public class SpringCompatibleDataEngine extends DataEngine {
    
    @ExcludeObfuscate
    public void setTasks(Collection<SpringCompatibleDataEngineTask> tasks) {
        for (SpringCompatibleDataEngineTask task : tasks) {
            super.addTask(task.getDataEngineTask(), task.getInterval());   
        }
    }
    
}
