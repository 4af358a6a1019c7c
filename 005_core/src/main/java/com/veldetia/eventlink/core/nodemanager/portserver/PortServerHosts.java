/*
 * Resolves host names to addresses by reading host records through the DAO and caching each result
 * in memory. Later calls for the same name skip the database until reset discards the cache.
 */
package com.veldetia.eventlink.core.nodemanager.portserver;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * PortServerHosts returns host addresses for the queue hosts.
 */
@ExcludeObfuscate
public class PortServerHosts {

    /**
     * Host name to address cache; a name whose stored address is null is not treated as cached and
     * is read again on the next call.
     */
    private Map<String, String> addresses = new HashMap<String, String>();

    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;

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

    /** IOC */
    @ExcludeObfuscate
    public void setHostDao(HostDao hostDao) {
        this.hostDao = hostDao;
    }

    /**
     * Reset host address values.
     */
    public void reset() {
        // After this, every name is read from the database again on its next lookup.
        addresses = new HashMap<String, String>();
    }

    /**
     * Get address by host id.
     *
     * @param hostName host name
     * @throws PortServerException if there's no such host
     */
    public String getHostAddress(String hostName) throws PortServerException {
        String address = addresses.get(hostName);
        if (address == null) {
            try {
                // The lookup runs in its own transaction; a DaoException rolls it back and becomes
                // a PortServerException naming the host, and so does a failure to begin or commit.
                // The address is cached before commit, so if commit fails the value stays cached
                // even though the call throws.
                TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                try {
                    HostVO hostVO = hostDao.getHost(hostName);
                    address = hostVO.getAddress();
                    addresses.put(hostName, address);
                    transactionManager.commit(transaction);
                } catch (DaoException e) {
                    transactionManager.rollback(transaction);
                    throw new PortServerException(new ELMessage(e.getMsg(), "NODEMANAGER04004", hostName));
                }
            } catch (TransactionException e) {
                throw new PortServerException(new ELMessage("NODEMANAGER04004", hostName));
            }
        }
        return address;
    }

}
