/*
 * Resets the alarm loader when ordered. execute either marks the order successful or, if the reset
 * throws InitException, marks it failed and throws an OrderException. That exception is built from
 * the InitException message and NODEMANAGER00038. The other collaborators arrive through setters.
 * init and analyse have no work, so all the work happens in execute.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;
import com.veldetia.eventlink.core.nodemanager.monitor.RootMonitor;
import com.veldetia.eventlink.core.nodemanager.ori.ORIServer;
import com.veldetia.eventlink.core.nodemanager.portserver.PortAllocator;
import com.veldetia.eventlink.core.nodemanager.portserver.PortServer;

import java.util.logging.Logger;

public class NMReconfigOrder extends Order {

    
    private HostDirectoryConfig hostDirectoryConfig;
    private ORIServer oriServer;
    private AlarmLoader alarmLoader;
    private RootMonitor rootMonitor;
    private PortServer portServer;
    private PortAllocator portAllocator;
    
    private Logger logger = Logger.getLogger(getClass().getName());

    public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
    }
    
    public void setAlarmLoader(AlarmLoader alarmLoader) {
        this.alarmLoader = alarmLoader;
    }

    public void setRootMonitor(RootMonitor rootMonitor) {
        this.rootMonitor = rootMonitor;
    }
    
    public void setPortServer(PortServer portServer) {
        this.portServer = portServer;
    }

    public void setPortAllocator(PortAllocator portAllocator) {
        this.portAllocator = portAllocator;
    }
    
    public void setORIServer(ORIServer oriServer) {
        this.oriServer = oriServer;
    }

    @Override
    public void init() throws OrderInitException {
        /* Nothing to do here. Implement abstract method. */
    }

    @Override
    public void analyse() throws OrderException {
        /* Nothing to do here. Implement abstract method. */
    }
    
    @Override
    public void execute() throws OrderException {
        // start() runs before the reset, so both the success and the failure outcome are recorded
        // for an order that has started.
        start();
        try {
           // The alarm loader must be set before execute, because it is called here without a null
           // check.
           alarmLoader.reset();
        } catch (InitException e) {
            // The order is marked failed before the exception leaves, so its recorded state
            // matches the thrown error.
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER00038"));
        }
        finishSuccess();
    }

}
