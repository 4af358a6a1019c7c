/*
 * Declares what an audit plugin must handle: setup through init, audit, input and output entries,
 * a database connection, and a commit cycle of preCommit, postCommit and rollback, plus recovery
 * steps keyed by an int id.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import java.sql.Connection;
import java.util.Properties;

public interface AuditPlugin {

	public void init(Properties properties) throws PluginException;

	public void recoveryRollback(int id) throws PluginException;

	public void recoveryPostCommit(int id) throws PluginException;

	public void preCommit() throws PluginException;

	public void postCommit() throws PluginException;

	public void rollback() throws PluginException;

	public void useConnection(Connection con);

	public void handleAuditEntry(AuditEntry entry) throws PluginException;

	public void handleInputEntry(InputEntry entry) throws PluginException;

	public void handleOutputEntry(OutputEntry entry) throws PluginException;

	public void setAuditTime(AuditTime auditTime);

}
