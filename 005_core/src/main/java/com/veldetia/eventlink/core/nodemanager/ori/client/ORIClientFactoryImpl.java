/*
 * Builds ORIHttpClient instances aimed at one configured host. init looks the host name up through
 * HostDao inside a transaction and keeps the resulting HostVO. createORIClient reads the address
 * from that HostVO, so init must run first. Each client gets the ORI port read from HostPortConfig
 * when it is created, so a port change applies only to clients created afterwards. Each client
 * also gets the timeout and retry settings held here.
 */
package com.veldetia.eventlink.core.nodemanager.ori.client;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostPortConfig;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

public class ORIClientFactoryImpl implements ORIClientFactory {

	private HostPortConfig hostPortConfig;
    private String host;
    private HostVO hostVO;
    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;
    /**
     * These timeout and retry settings are copied unchanged into every client, and ORIHttpClient
     * treats the timeouts and the retry interval as milliseconds.
     */
    private int sessionTimeout;
    private int maxRequestRetry;
    private int retryRequestInterval;
    private int connectionTimeout;

	public int getRetryRequestInterval() {
		return retryRequestInterval;
	}

	
	public int getSessionTimeout() {
		return sessionTimeout;
	}

	
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	
	public int getMaxRequestRetry() {
		return maxRequestRetry;
	}

	
	public void setMaxRequestRetry(int maxRequestRetry) {
		this.maxRequestRetry = maxRequestRetry;
	}

	
	public void setRetryRequestInterval(int retryRequestInterval) {
		this.retryRequestInterval = retryRequestInterval;
	}

	
	public String getHost() {
		return host;
	}

	
	public void setHost(String host) {
		this.host = host;
	}

	
	public HostDao getHostDao() {
		return hostDao;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public TransactionConfig getTransactionConfig() {
		return transactionConfig;
	}

	public void setTransactionConfig(TransactionConfig transactionConfig) {
		this.transactionConfig = transactionConfig;
	}

	public void setHostDao(HostDao hostDao) {
		this.hostDao = hostDao;
	}
	
	public HostPortConfig getHostPortConfig() {
		return hostPortConfig;
	}

	public void setHostPortConfig(HostPortConfig hostPortConfig) {
		this.hostPortConfig = hostPortConfig;
	}
	
	public void init() throws InitException {
		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
		try {
			this.hostVO = hostDao.getHost(host);
			if (hostVO == null) {
				// An unknown host name ends init with a rollback and an InitException that names
				// the host.
				transactionManager.rollback(transaction);
				throw new InitException(new ELMessage("NODEMANAGER00023", host));
			}
			transactionManager.commit(transaction);
		} catch(DaoException e) {
			// A DAO failure also rolls back and is rethrown as an InitException, so the
			// transaction is not left open.
			transactionManager.rollback(transaction);
			throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00024"));
		}
	}

	public ORIClient createORIClient() {
		// Each call returns a new client, and clients share no connection state with one another.
		ORIHttpClient client = new ORIHttpClient(host, hostVO.getAddress(), hostPortConfig.getORIServerPort());
		client.setConnectionTimeout(connectionTimeout);
		client.setMaxRequestRetry(maxRequestRetry);
		client.setSessionTimeout(sessionTimeout);
		client.setRetryRequestInterval(retryRequestInterval);
		return client;
	}
}
