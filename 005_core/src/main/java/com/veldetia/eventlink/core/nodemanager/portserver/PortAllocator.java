/*
 * Hands out receiver ports from a configured range to string keys, records each assignment as a
 * transport node port row for this host, and frees ports whose owning process has died. start
 * reads the range, subscribes to config changes and loads this host's stored rows into three
 * in-memory maps: key to port, port to key, and key to pid. It then launches a thread whose run
 * loop calls checkPids every interval milliseconds. allocate, deallocate, checkPids and load
 * change all three maps together, and reset, triggered by a range change, drops every row and map
 * entry. stop unsubscribes and interrupts the thread.
 */
package com.veldetia.eventlink.core.nodemanager.portserver;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.Signal;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortId;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * PortAllocator calculates transport receiver ports.
 * <ul>
 * <li>The same key always gets the same port while it is allocated.</li>
 * <li>Ports are released when worker dies.</li>
 * <li>Only available ports are used.</li>
 * </ul>
 */
@ExcludeObfuscate
public class PortAllocator implements Runnable, HostPortConfig.Observer {

    /**
     * Created by start and interrupted by stop to cut the sleep between sweeps short.
     */
    private Thread mainThread;
    /**
     * Loop flag for run, set by start and cleared by stop.
     */
    private boolean running;
    private Logger logger =  Logger.getLogger(getClass().getName());

    /**
     * Key to allocated port; every key here also has an entry in pids, and its port maps back to
     * it in reversePorts.
     */
    private Map<String, Integer> ports = new HashMap<String, Integer>();
    /**
     * Port to key; getFreePort uses it to test whether a port is taken, and deallocate uses it to
     * find the key for a released port.
     */
    private Map<Integer, String> reversePorts = new HashMap<Integer, String>();
    /**
     * Key to the pid that last requested its port; checkPids polls these pids for liveness.
     */
    private Map<String, Integer> pids = new HashMap<String, Integer>();
    /**
     * Inclusive port range, copied from hostPortConfig in start and in reset.
     */
    private int lowerLimit;
    private int upperLimit;
    /**
     * Sleep in milliseconds between liveness sweeps in run.
     */
    private long interval;
    /**
     * Host name that forms the first part of every database row key handled here.
     */
    private String host;
    private HostPortConfig hostPortConfig;
    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;
    private Signal signal;

    /** IOC */
    @ExcludeObfuscate
    public void setHost(String host) {
        this.host = host;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setHostDao(HostDao hostDao) {
        this.hostDao = hostDao;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setHostPortConfig(HostPortConfig hostPortConfig) {
        this.hostPortConfig = hostPortConfig;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /** IOC */
    @ExcludeObfuscate
    public void setTransactionConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    /**
     * Calculate (if not done previously) a port for a given key.
     *
     * @param key
     *            Key to get the port.
     * @param pid
     *            Pid which uses the port.
     */
    public int allocate(String key, int pid) {
        // Delegates with the TRANSPORT node type, so a pid change for an existing key is also
        // written to the database.
        return allocate(key, pid, TransportNodePortVO.NodeType.TRANSPORT.toString());
    }

    /**
     * Calculate (if not done previously) a port for a given key.
     *
     * @param key
     *            Key to get the port.
     * @param pid
     *            Pid which uses the port.
     * @param nodeType
     *            Node type.
     */
    public synchronized int allocate(String key, int pid, String nodeType) {
        // An existing key returns its current port unchanged; only a new key consumes a port.
        Integer port = ports.get(key);
        if (port == null) {
            // getFreePort returns the lowest port in range that is not in reversePorts. With range
            // 5000 to 5002 and ports 5000 and 5002 taken, it returns 5001; with all three taken it
            // returns -1, and nothing is recorded.
            port = getFreePort();
            if (port == -1) {
                return -1;
            }
            // The maps are updated before the database write, so a failed insert is only logged
            // and the port stays allocated in memory.
            ports.put(key, port);
            reversePorts.put(port, key);
            pids.put(key, pid);
            try {
                TransportNodePortVO nodePort = new TransportNodePortVO();
                TransportNodePortId nodePortId = new TransportNodePortId();
                nodePortId.setHost(host);
                nodePortId.setKey(key);
                nodePort.setId(nodePortId);
                nodePort.setPid(pid);
                nodePort.setPort(port);
                nodePort.setNodeType(nodeType);
                // The insert runs in its own transaction; a DaoException rolls it back, and a
                // TransactionException from getTransaction or commit is logged without rethrowing.
                TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                try {
                    hostDao.createTransportNodePort(nodePort);
                    transactionManager.commit(transaction);
                } catch (DaoException e) {
                    transactionManager.rollback(transaction);
                    logger.log(Level.WARNING, "Unable to store transport node port to the database.", e);
                }
            } catch (TransactionException e) {
                logger.log(Level.WARNING, "Unable to store transport node port to the database.", e);
            }
        } else {
            // Same key with a different pid: the new pid replaces the old one in memory for every
            // node type, but the database row is updated only for TRANSPORT nodes.
            if (pids.get(key).intValue() != pid) {
                if (nodeType.equals(TransportNodePortVO.NodeType.TRANSPORT.toString())) {
                    try {
                        TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                        try {
                            logger.finest("Updating receiver with host " + host + ", key " + key + " and pid " + pid);
                            hostDao.updateTransportNodePid(host, key, pid);
                            transactionManager.commit(transaction);
                        } catch (DaoException e) {
                            transactionManager.rollback(transaction);
                            logger.log(Level.WARNING, "Unable to update receiver pid to the database.", e);
                        }
                    } catch (TransactionException e) {
                        logger.log(Level.WARNING, "Unable to update receiver pid to the database.", e);
                    }
                }
                pids.put(key, pid);
            }
        }
        return port;
    }

    /**
     * Reset port allocator (store port limits and remove old ports)
     */
    public void reset() {
        // A notification that leaves both range limits as they are keeps all current allocations.
        if (hostPortConfig.getPortRangeMin() == lowerLimit && hostPortConfig.getPortRangeMax() == upperLimit) {
            return;
        }
        try {
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                // Deletes every row for this host; the in-memory maps below are replaced even if
                // this delete fails.
                hostDao.deleteTransportNodePorts(host);
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                logger.log(Level.WARNING, "Unable to delete transport node ports from the database.", e);
            }
        } catch (TransactionException e) {
            logger.log(Level.WARNING, "Unable to delete transport node ports from the database.", e);
        }
        lowerLimit = hostPortConfig.getPortRangeMin();
        upperLimit = hostPortConfig.getPortRangeMax();
        // New empty maps drop all previous allocations, so ports in the new range are handed out
        // again from its lower end.
        ports = new HashMap<String, Integer>();
        reversePorts = new HashMap<Integer, String>();
        pids = new HashMap<String, Integer>();
    }

    /**
     * @see HostPortConfig.Observer
     */
    @Override
    public void hostPortConfigUpdated() {
        reset();
    }

    /**
     * Find a port for a given key.
     *
     * @param key
     *            Key to be searched.
     * @return A port for the key,  -1, if the port is not found.
     */
    public int find(String key) {
        // Unsynchronized lookup; for a key with no allocation, get returns null, unboxing it
        // throws, and the result is -1.
        try {
            return ports.get(key).intValue();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * Rebuilds the maps from this host's stored rows so allocations persist across restarts. A DAO
     * or transaction failure becomes a PortServerException, which makes start throw before the
     * sweep thread is created.
     */
    private void load() throws PortServerException {
        try {
            TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
            try {
                List<TransportNodePortVO> portList = hostDao.getTransportNodePorts(host);
                for (TransportNodePortVO nodePort : portList) {
                    ports.put(nodePort.getId().getKey(), nodePort.getPort());
                    reversePorts.put(nodePort.getPort(), nodePort.getId().getKey());
                    pids.put(nodePort.getId().getKey(), nodePort.getPid());
                }
                transactionManager.commit(transaction);
            } catch (DaoException e) {
                transactionManager.rollback(transaction);
                throw new PortServerException(new ELMessage(e.getMsg(), "NODEMANAGER04003"));
            }
        } catch (TransactionException e) {
            logger.log(Level.WARNING, "Unable to load transport node ports from the database.", e);
            throw new PortServerException(new ELMessage("NODEMANAGER04003"));
        }
    }

    /** Get a free port, if available.*/
    private int getFreePort() {
        // Linear scan upward from lowerLimit, so allocation is lowest-first; if lowerLimit is
        // above upperLimit the loop never runs and -1 is returned.
        for (int i = lowerLimit; i <= upperLimit; i++) {
            if (!reversePorts.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Allow to initialize the bean.
     */
    @ExcludeObfuscate
    public void start() throws PortServerException {
        logger.info("Starting the port allocator.");
        // The range must be set before load and before any allocate, because getFreePort reads it.
        lowerLimit = hostPortConfig.getPortRangeMin();
        upperLimit = hostPortConfig.getPortRangeMax();
        hostPortConfig.subscribeObserver(this);
        load();
        running = true;
        mainThread = new Thread(this, "PortAllocator");
        mainThread.start();
        logger.fine("Started the port allocator.");
    }

    /**
     * Allow to free up resources.
     */
    @ExcludeObfuscate
    public void stop() {
        logger.info("Stopping the port allocator");
        hostPortConfig.unsubscribeObserver(this);
        running = false;
        // The interrupt wakes run from its sleep so it sees running as false without waiting a
        // full interval; a sweep already under way still finishes.
        mainThread.interrupt();
        logger.info("Stopped the port allocator");
    }

    /**
     * Allocator's main thread.  Periodically checks are the allocated ports
     * free.  Releases the unused ports.
     */
    @Override
    public void run() {
        while (running) {
            try {
                // Each pass sweeps dead pids and then sleeps; an interrupt only ends the sleep
                // early, and any other exception is logged so the loop keeps going.
                checkPids();
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException ign) {
                }
            } catch (Exception e) {
                logger.severe("Something unexpected happened: " + e);
                e.printStackTrace();
            }
        }
    }

    /** Deallocate one used port.*/
    public synchronized void deallocate(int port) {
        // The port is looked up in reversePorts first; an unknown port returns without changing
        // anything, otherwise the key's entries in all three maps and its database row are
        // removed.
        String key = reversePorts.remove(port);
        if (key == null) {
            return;
        }
        ports.remove(key);
        pids.remove(key);
        removeFromDB(key);
    }

    /** Check used ports, is these receivers alive. */
    private synchronized void checkPids() {
        // Removing through the iterator lets entries leave pids while it is being walked; for a
        // dead pid, the key's port is removed from ports, that port from reversePorts, and then
        // the row is deleted.
        Iterator<Map.Entry<String, Integer>> it = pids.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            if (!signal.isProcessAlive(entry.getValue())) {
                it.remove();
                reversePorts.remove(ports.remove(entry.getKey()));
                removeFromDB(entry.getKey());
            }
        }
    }

    /** Removes a port from the database.*/
    private void removeFromDB(String key) {
        // Each delete uses its own transaction; a failure is logged, and the in-memory removal
        // that came before the call still stands.
        TransactionStatus transaction = null;
        try {
            transaction = transactionManager.getTransaction(transactionConfig);
            hostDao.deleteTransportNodePort(host, key);
            transactionManager.commit(transaction);
        } catch (DaoException e) {
            transactionManager.rollback(transaction);
            logger.log(Level.WARNING, "Unable to delete transport node port from the database.", e);
        } catch (TransactionException e) {
            logger.log(Level.WARNING, "Unable to delete transport node port from the database.", e);
        }
    }

}
