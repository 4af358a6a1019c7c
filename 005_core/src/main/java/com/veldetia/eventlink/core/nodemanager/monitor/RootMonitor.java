/*
 * Runs a background thread that polls each configured root directory every interval milliseconds.
 * It raises a warning or info event when a directory's low-space alarm switches, and writes one
 * disk-space row per directory in a single transaction. The directory list is rebuilt from
 * HostDirectoryConfig on start and on each config-change notification. init and the polling pass
 * are both synchronized on this object, so a reload never swaps the list in the middle of a pass.
 * Every cleanupLimit passes, old rows are also deleted inside the same transaction. start must
 * precede stop and isAlive, because both use the thread it creates.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;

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
public class RootMonitor implements Runnable, Monitor, HostDirectoryConfig.Observer
{
    private String host;
    private int interval;
    private boolean running;
    /**
     * Counts passes since the last cleanup; it is incremented on every pass, including passes that
     * produce no rows.
     */
    private int cleanupCounter;
    private int cleanupLimit;
    private int daysToPreserve;
    private HostDao hostDao;
    private HostDirectoryConfig hostDirectoryConfig;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;
    private EventLoader eventLoader;
    private Thread mainThread;
    private List<RootDir> roots = new ArrayList<RootDir>();
    private Logger logger = Logger.getLogger(getClass().getName());

    @ExcludeObfuscate
    public void setHost(String host) {
        this.host = host;
    }

    @ExcludeObfuscate
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @ExcludeObfuscate
    public void setDaysToPreserve(int daysToPreserve) {
        this.daysToPreserve = daysToPreserve;
    }

    @ExcludeObfuscate
    public void setCleanupLimit(int cleanupLimit) {
        this.cleanupLimit = cleanupLimit;
    }

    @ExcludeObfuscate
    public void setHostDao(HostDao hostDao) {
        this.hostDao = hostDao;
    }

    @ExcludeObfuscate
    public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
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
    public void setEventLoader(EventLoader eventLoader) {
        this.eventLoader = eventLoader;
    }
    
    @Override
    public boolean isAlive()
    {
        // A thread that ended after an unhandled exception reports false here;
        // SystemMonitor.checkMonitors exits the process when any monitor in its list reports
        // false.
        return mainThread.isAlive();
    }
    
    public synchronized void init() {
    	// Clears and refills the same list rather than replacing it; because the method is
    	// synchronized, it waits for a running pass to finish.
    	roots.clear();
    	roots.addAll(hostDirectoryConfig.getRootDirs());
    }
    
    @ExcludeObfuscate
    public void start() throws InitException
    {
        logger.info("Starting root monitor...");
        // Subscribing before the first load means a configuration change arriving in between still
        // triggers a reload instead of being lost.
        hostDirectoryConfig.subscribeObserver(this);
        init();
        running = true;
        mainThread = new Thread(this, "RootMonitor");
        mainThread.start();
    }

    @ExcludeObfuscate
    public void stop()
    {
        logger.info("Stopping root monitor...");
        // Clearing running before interrupting makes the woken loop exit at its next check instead
        // of starting another pass; the interrupt only cuts a sleep short.
        running = false;
        mainThread.interrupt();            
    }

    @Override
    public void run() {
        try {
            while (running)
            {
            	// get the disk usage data
                logger.finer("Monitoring root directories...");
                monitorRoots();
                try
                {
                    // The interval is in milliseconds; an interrupt ends the sleep early and is
                    // swallowed, so only the running flag stops the loop.
                    Thread.sleep(interval);
                }
                catch (InterruptedException ign)
                {
                }
            }
        }
        catch (Exception e) {
            // Any exception escaping a pass ends the thread for good, after which isAlive returns
            // false.
            logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
        }
        logger.info("Stopped root monitor.");
    }

    private synchronized void monitorRoots() {
        
        List<DirectoryDiskspaceVO> dbRoots = new ArrayList<DirectoryDiskspaceVO>();
        // Check and possibly clean the disk space table
        cleanupCounter++;
        // One timestamp serves the whole pass, so every row written in this pass shares the same
        // GMT, local and system times.
        DBDate time = new DBDate(new Date());
        
        for (int i = 0; i < roots.size(); i++) {
            
            RootDir root = roots.get(i);
            root.monitor();
        
            DirectoryDiskspaceVO rootVO = root.toVO();
            // Replaces the host and time that toVO filled in with this monitor's host and the
            // pass-wide time.
            rootVO.getId().setHost(host);
            rootVO.getId().setTimeGMT(time.getGMT());
            rootVO.setTimeLocal(time.getLocal());
            rootVO.setTimeLocalTZ(time.getLocalTZ());
            rootVO.setTimeSystem(time.getSystem());
            rootVO.setTimeSystemTZ(time.getSystemTZ());
         
            dbRoots.add(rootVO);
            
            ELMessage msg = null;
            try {
                
            	// Send a warning or an info event when the alarm state changes
	            if (root.hasAlarmChanged()) {
	                // hasAlarmChanged clears its flag, so each switch produces one event: a
	                // warning carrying the type, threshold and free bytes when the alarm turns on,
	                // and an info event carrying only the type when it turns off.
	                if (root.isAlarmOn()) {
	                    msg = new ELMessage("NODEMANAGER03003", root.getType(), new Long(root.getThreshold()), new Long(rootVO.getFreeSpace()));
	                    eventLoader.addEvent(msg, 'W', new Date());
	                }
	                else {
	                    msg = new ELMessage("NODEMANAGER03004", root.getType());
	                    eventLoader.addEvent(msg, 'I', new Date());
	                }
	            }
            }
            catch (JpaSystemException e) {
                // A failed event insert is logged and the pass continues with the next directory;
                // this directory's row is already queued for storage.
                logger.log(Level.WARNING, "Unable to insert following message to database:\n" + (msg == null ? "Message not available" : msg.toString()), e);
            }
            catch (TransactionException e) {
                logger.log(Level.WARNING, "Unable to insert following message to database:\n" + (msg == null ? "Message not available" : msg.toString()), e);
            }
        }
        
        // now store gathered data
        if (dbRoots.size() > 0)
        {
            try {
                // The rows for all directories and the optional cleanup commit or roll back
                // together.
                TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                try {
                    hostDao.addDirectoryDiskspaces(dbRoots);
                    // With cleanupLimit 10, the delete runs on the tenth pass since the last
                    // reset, and the counter restarts at 0 before the delete is attempted.
                    if (cleanupCounter >= cleanupLimit) {
                        cleanupCounter = 0;
                        // 24L forces long arithmetic, because 30 days is 2,592,000,000 ms, which
                        // would overflow an int. Rows older than daysToPreserve days before now
                        // are deleted.
                        hostDao.cleanupDirectoryDiskspaces(new Date(System.currentTimeMillis() - daysToPreserve * 24L * 3600 * 1000));
                    }
                    transactionManager.commit(transaction);
                }                    
                catch (DaoException e) {
                    transactionManager.rollback(transaction);
                    logger.log(Level.WARNING, "Unable to store disk space data to database.", e);
                }
                catch (RuntimeException e) {
                    // Rolls back only while the transaction is still open, since a failing commit
                    // may already have completed it; the rethrow lets the outer catches or run()
                    // handle the error.
                    if (!transaction.isCompleted()) {
                        transactionManager.rollback(transaction);
                    }
                    throw e;
                }
                
            }
            catch (TransactionException e) {
                // Spring transaction and JPA exceptions, including those rethrown above, are
                // logged and the thread keeps running; other runtime exceptions reach run() and
                // end it.
                logger.log(Level.SEVERE, "Unable to store disk space data to database due to transaction error.", e);    
            }
            catch (JpaSystemException e) {
                logger.log(Level.SEVERE, "Unable to store disk space data to database due to transaction error.", e);    
            }
        }
    }

    @Override
    public void hostDirectoryConfigUpdated() {
        // Runs on whatever thread HostDirectoryConfig notifies from, not the monitor thread, so it
        // depends on init being synchronized.
        init();
    }

}
