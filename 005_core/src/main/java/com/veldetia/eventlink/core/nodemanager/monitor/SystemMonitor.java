/*
 * Supervises the node process. At start, it writes the process id to a heartbeat file and records
 * the host's local time zone. A background thread then repeatedly logs heap figures above a
 * threshold, checks that every registered Monitor is still alive, and saves a RUNNING component
 * status row with the current time. If any monitor has died, the whole JVM exits with status 1.
 * stop marks the component STOPPED in the database and deletes the heartbeat file. start must
 * complete before stop, since stop uses the thread and file that start sets up.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.os.process.NativeProcess;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ComponentStatusId;
import com.veldetia.eventlink.core.nodemanager.vo.ComponentStatusVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

@ExcludeObfuscate
public class SystemMonitor implements Runnable
{

    private String host;
    private File heartbeatFile;
    private int pid;
    private boolean running;
    private Thread mainThread;
    /**
     * Replaced wholesale by setMonitors; with the empty default, no liveness checks are made.
     */
    private List<Monitor> monitors = new ArrayList<Monitor>();
    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;       
    private TransactionConfig transactionConfig;
    private long interval;
    private TraceLog traceLog;    
    /**
     * A percentage of the maximum heap; memory is logged only when the reserved heap exceeds it.
     */
    private int memoryLoggingThreshold;
    private Logger logger = Logger.getLogger(getClass().getName());

    @ExcludeObfuscate
    public void setHostDao(HostDao hostDao)
    {
        this.hostDao = hostDao;
    }
    
    @ExcludeObfuscate
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }    

    @ExcludeObfuscate
    public void setTransactionConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }    
    
    @ExcludeObfuscate
    public void setHost(String host)
    {
        this.host = host;
    }
    
    @ExcludeObfuscate
    public void setInterval(long interval)
    {
        this.interval = interval;
    }
    
    @ExcludeObfuscate
    public void setTraceLog(TraceLog traceLog) {
        this.traceLog = traceLog;
    }
    
    @ExcludeObfuscate
    public void setMemoryLoggingThreshold(int memoryLoggingThreshold) {
        this.memoryLoggingThreshold = memoryLoggingThreshold;
    }

    @ExcludeObfuscate
    public void setHeartbeatFile(String heartbeatFile)
    {
        this.heartbeatFile = new File(heartbeatFile);
    }
    
    @ExcludeObfuscate
    public void setMonitors(List<Monitor> monitors)
    {
        this.monitors = monitors;
    }
    
    @ExcludeObfuscate
    public void start() throws InitException
    {
        // The pid is obtained natively and written as a single line, overwriting any existing
        // content of the heartbeat file.
        pid = NativeProcess.getpid();
        logger.info("Initialising node manager with pid " + pid);
        FileWriter writer;
        try {
            writer = new FileWriter(heartbeatFile);
            writer.write(pid + "\n");
            writer.close();
        }
        catch (IOException e) {
            // A heartbeat file that cannot be written aborts start before any database work or
            // thread creation.
            throw new InitException(new ELMessage("NODEMANAGER03016", heartbeatFile.getAbsolutePath(), e.getMessage()));
        }
        
        // The host update runs in its own transaction; on DaoException it rolls back and start
        // ends with an InitException, so no monitor thread is started.
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        try {
            HostVO hostVO = hostDao.getHost(host);
            // Stores this JVM's local time zone on the host row.
            hostVO.setLocalTZ(DBDate.getLocalTimeZone());
            hostDao.updateHost(hostVO);
            
            ComponentStatusVO componentStatus = new ComponentStatusVO();
            ComponentStatusId componentStatusID = new ComponentStatusId();
            componentStatusID.setHost(host);
            componentStatusID.setName("EventLink");
            componentStatus.setId(componentStatusID);
            componentStatus.setUpdateTime(new Date());
            componentStatus.setStatus( ComponentStatusVO.Status.RUNNING.toString().substring(0,1));
            transactionManager.commit(transaction);

        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER03017"));
        }
        logger.finer("Starting system monitor...");
        running = true;
        mainThread = new Thread(this, "SystemMonitor");
        mainThread.start();
    }
    
    @ExcludeObfuscate
    public void stop()
    {
        logger.info("Stopping system monitor...");
        // Follows the same order as RootMonitor.stop: clear the flag first, then interrupt to cut
        // the sleep short.
        running = false;
        mainThread.interrupt();
        // The STOPPED row is written in a fresh transaction on the calling thread, whether or not
        // the monitor thread has finished yet.
        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
        ComponentStatusVO componentStatus = new ComponentStatusVO();
        componentStatus.setId(new ComponentStatusId(host,"EventLink"));
        componentStatus.setUpdateTime(new Date());
        // Only the first character of the status's string form is stored.
        componentStatus.setStatus(ComponentStatusVO.Status.STOPPED.toString().substring(0,1));
        try {
            hostDao.saveOrUpdateComponentStatus(componentStatus);
            transactionManager.commit(transaction);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            logger.log(Level.WARNING, "Unable to update component status to database.", e);
        } catch (RuntimeException e) {
            if (!transaction.isCompleted()) {
                transactionManager.rollback(transaction);
            }
            // Rethrowing here skips the heartbeat file deletion below.
            throw e;
        }
        // Deleting the file last means it disappears only after the status update has either
        // succeeded or been logged as failed.
        heartbeatFile.delete();
    }

    @Override
    public void run()
    {
        try
        {
            // Each pass runs the memory check, the liveness check and the status update, in that
            // order, then sleeps interval milliseconds; an interrupt only shortens the sleep.
            while (running)
            {
                monitorMemory();
                checkMonitors();
                updateHeartbeat();
                try
                {
                    Thread.sleep(interval);
                }
                catch (InterruptedException ign)
                {
                }
            }
        }
        catch (Exception e)
        {
            // An escaping exception ends supervision: monitors are no longer checked and the
            // status row stops being refreshed.
            logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
        }
        logger.info("System monitor stopped.");
    }

    
    private void checkMonitors() {
        // One dead monitor is enough: System.exit(1) ends the JVM at once, so the remaining
        // monitors are not checked.
        for (Monitor monitor : monitors) {
            if (!monitor.isAlive()) {
                logger.severe(monitor + " is not working, shutting down...");
                System.exit(1);
            }
        }
    }
    
    private void monitorMemory() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        // Uses the reserved heap, not the used heap: with max 1,000 MB and total 850 MB the ratio
        // is 85, which logs at a threshold of 80 whatever the free memory. Integer division
        // truncates, so 809 of 1,000 counts as 80 and does not log.
        if (100 * total / max  > memoryLoggingThreshold) {
            traceLog.log("Java VM memory info (Max: " + max + ", Total: " + total + ", Free: " + free  + ")", "L");    
        }
    }
    
    private void updateHeartbeat() {
        
        // Despite its name, this method refreshes the update time of the component status row; the
        // heartbeat file is only written in start.
        try {
        
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            ComponentStatusVO componentStatus = new ComponentStatusVO();
            ComponentStatusId componentStatusID = new ComponentStatusId();
            componentStatusID.setHost(host);
            componentStatusID.setName("EventLink");
            componentStatus.setId(componentStatusID);
            componentStatus.setUpdateTime(new Date());
            componentStatus.setStatus(ComponentStatusVO.Status.RUNNING.toString().substring(0,1));
            try {
                // DAO errors roll back and are logged, and the loop continues; other runtime
                // exceptions roll back if the transaction is still open and then propagate.
                hostDao.saveOrUpdateComponentStatus(componentStatus);
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                logger.log(Level.WARNING, "Unable to update component status to database.", e);
            } catch (RuntimeException e) {
                if (!transaction.isCompleted()) {
                    transactionManager.rollback(transaction);
                }
                throw e;
            }
        } catch (TransactionException e) {
            // Transaction and JPA failures are logged so the loop keeps running; anything else
            // propagates to run() and ends the thread.
            logger.log(Level.SEVERE, "Unable to update component status to database due to transaction error.", e);    
        }
        catch (JpaSystemException e) {
            logger.log(Level.SEVERE, "Unable to update component status to database due to transaction error.", e);    
        }
    }
}
