/*
 * A mutable TransactionDefinition whose getters return fields preset to Spring's defaults. Each
 * setter replaces one field before the definition is used.
 */
package com.veldetia.eventlink.core.nodemanager.tx;

import org.springframework.transaction.TransactionDefinition;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

@ExcludeObfuscate
public class TransactionConfigImpl implements TransactionConfig {

	/**
	 * ISOLATION_DEFAULT leaves the isolation level to the underlying datastore.
	 */
	private int isolationLevel = TransactionDefinition.ISOLATION_DEFAULT;

	private String name = "default_transaction";
	
	/**
	 * PROPAGATION_REQUIRED joins a transaction already in progress or starts a new one when none
	 * exists.
	 */
	private int propagationBehaviour = TransactionDefinition.PROPAGATION_REQUIRED;
	
	/**
	 * TIMEOUT_DEFAULT leaves the timeout to the underlying transaction system.
	 */
	private int timeout = TransactionDefinition.TIMEOUT_DEFAULT;
	
	/**
	 * Starts as read-only, so a caller that intends to write needs setReadOnly(false) for the
	 * definition to say so.
	 */
	private boolean readOnly = true;

	@Override
	public int getIsolationLevel() {
		return isolationLevel;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getPropagationBehavior() {
		return propagationBehaviour;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setIsolationLevel(int isolationLevel) {
		this.isolationLevel = isolationLevel;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPropagationBehaviour(int propagationBehaviour) {
		this.propagationBehaviour = propagationBehaviour;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	@ExcludeObfuscate
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}
