/*
 * Gives every plugin callback an empty body, so a subclass overrides only the hooks it needs and
 * the rest do nothing. Besides audit, input and output entries, it also offers hooks for schedule
 * entries and a Guava Striped lock.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import com.google.common.util.concurrent.Striped;

import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.locks.Lock;

public abstract class AuditPluginBase {

	public void init(Properties properties) throws PluginException {
	}

	public void recoveryRollback(int id) throws PluginException {
	}

	public void recoveryPostCommit(int id) throws PluginException {
	}

	public void preCommit() throws PluginException {
	}

	public void postCommit() throws PluginException {
	}

	public void rollback() throws PluginException {
	}

	public void setConnection(Connection con) {
	}

	public void handleAuditEntry(AuditEntry entry) throws PluginException {
	}

	public void handleInputEntry(InputEntry entry) throws PluginException {
	}

	public void handleOutputEntry(OutputEntry entry) throws PluginException {
	}

	public void handleScheduleEntry(ScheduleEntry entry) throws PluginException {
	}

	public void setAuditTime(AuditTime auditTime) {
	}

	/**
	 * Striped hands out one of a fixed set of locks per key, so a subclass can lock by key without
	 * one lock for each key; the base ignores it.
	 */
	public void setStripedLock(Striped<Lock> logLock) {
	}
}
