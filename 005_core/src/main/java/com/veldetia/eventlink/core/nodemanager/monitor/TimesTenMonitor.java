/*
 * Handles data events whose payload holds a list of datastore records, each with Free and Capacity
 * values. For each record it computes the integer percentage of free space, tags the record with
 * this host, and sends one warning when the percentage drops below the configured threshold. A set
 * of storage names remembers which warnings are outstanding, so each low-space episode is reported
 * once. The whole batch is then saved, and every cleanupLimit events the service is asked to clean
 * up data for this host. init subscribes to SystemConfig, but the change callback is empty; the
 * threshold is read again on every event.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEvent;
import com.veldetia.cs.util.data.DataEventListener;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.service.TimesTenService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionException;

@ExcludeObfuscate
public class TimesTenMonitor implements DataEventListener, SystemConfig.Observer {
    
    private EventLoader eventLoader;
    private TimesTenService timesTenService;
    private String host;    
    private int cleanupCounter;
    private int cleanupLimit;    
    private SystemConfig systemConfig;
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Holds the names of storages with an outstanding warning; it is kept in memory only, so it
     * starts empty when the object is created.
     */
    Set<String> warningSent = new HashSet<String>();
    
    @ExcludeObfuscate
    public void setHost(String host)
    {
        this.host = host;
    }
    
    @ExcludeObfuscate
    public void setCleanupLimit(int cleanupLimit)
    {
        this.cleanupLimit = cleanupLimit;
    }

    @ExcludeObfuscate
    public void setSystemConfig(SystemConfig systemConfig)
    {
        this.systemConfig = systemConfig;
    }
    
    @Override
    public void systemConfigUpdated() throws InitException { 
        
    }
    
    @ExcludeObfuscate
    public void setEventLoader(EventLoader eventLoader) {
        this.eventLoader = eventLoader;
    }
    
    @ExcludeObfuscate
    public void setTimesTenService(TimesTenService timesTenService) {
        this.timesTenService = timesTenService;
    }
    
    public void init() throws InitException 
    {
        systemConfig.subscribeObserver(this);
    }
    
    public void handleDataEvent(DataEvent event) {
        // Read on every event, so a threshold change takes effect from the next event.
        long trsWarningThreshold = systemConfig.getTrsWarningThreshold();
        DBStruct storages = (DBStruct)event.getData();
        List<DBStruct> structs = storages.getStructs("datastores");
        
        for (DBStruct tempStruct : structs) {
            // Written into the struct before saving, so the saved data carries this host.
            tempStruct.setString("host", host);
            String storageName = tempStruct.getString("Storage");
            // An integer percentage: Free 150 and Capacity 1000 give 15. A zero Capacity throws
            // ArithmeticException out of the handler before anything is saved.
            long free = 100 * tempStruct.getLong("Free")/tempStruct.getLong("Capacity");
            // Re-arming needs a value more than five points above the threshold. With a threshold
            // of 20, a warning at 19 is sent once, stays suppressed from 20 to 25, and is re-armed
            // at 26.
            if (free > (trsWarningThreshold + 5)) {
                warningSent.remove(storageName);
            }
            if (free < trsWarningThreshold && !warningSent.contains(storageName)) {
                eventLoader.addEvent(new ELMessage("NODEMANAGER03029", storageName, new Long(trsWarningThreshold), new Long(free)), 'W', new Date()); 
                warningSent.add(storageName);                 
            }
        }
        // Counts every event, including those whose save fails below.
        cleanupCounter++;
                
        try {
            // Save failures are logged, and the cleanup check still runs afterwards.
            timesTenService.saveData(storages);
        } catch (TransactionException e) {
            logger.log(Level.SEVERE, "Unable to save TimesTen data to the database due to transaction error.", e);
        } catch (JpaSystemException e) {
            logger.log(Level.SEVERE, "Unable to save TimesTen data to the database due to transaction error.", e);
        } catch (DBException e) {
            logger.warning("Unable to save TimesTen data to the database: " + e);
        }
        
        if (cleanupCounter >= cleanupLimit) {
            try {
                timesTenService.cleanup(2, host);
                // The counter is reset only after a successful cleanup, so a failed cleanup is
                // retried on the next event.
                cleanupCounter = 0;
            } catch (TransactionException e) {
                logger.log(Level.SEVERE, "Unable to clean TimesTen data to the database due to transaction error.", e);
            } catch (JpaSystemException e) {
                logger.log(Level.SEVERE, "Unable to clean TimesTen data to the database due to transaction error.", e);
            } catch (DBException e) {
                logger.warning("Unable to clean TimesTen data from the database: " + e);
            }
        }        
    }

}
