/*
 * Wraps an AuditPlugin so it can be used wherever an AuditPluginBase is expected. Each overridden
 * entry, transaction, recovery and timing call goes straight to the wrapped plugin with the same
 * argument, and any PluginException it throws reaches the caller unchanged.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPlugin;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;

import java.sql.Connection;
import java.util.Properties;

/**
 * Adapter that exposes an AuditPlugin as an AuditPluginBase
 */
public class AuditPluginAdapter extends AuditPluginBase
{
    /**
     * The wrapped plugin, set once by the constructor; every overridden method dereferences it, so
     * a null plugin fails on the first call.
     */
    AuditPlugin _plugin;
    
    /**
     * constructor
     * @param plugin the plugin all calls are delegated to
     */
    public AuditPluginAdapter( AuditPlugin plugin )
    {
        _plugin = plugin;
    }
    
    public void handleAuditEntry(AuditEntry entry) throws PluginException
    {
        _plugin.handleAuditEntry(entry);
    }

    public void handleInputEntry(InputEntry entry) throws PluginException
    {
        _plugin.handleInputEntry(entry);
    }
    
    public void handleOutputEntry(OutputEntry entry) throws PluginException
    {
        _plugin.handleOutputEntry(entry);
    }

    public void init(Properties params) throws PluginException
    {
        _plugin.init(params);
    }

    public void postCommit() throws PluginException
    {
        _plugin.postCommit();
    }

    public void preCommit() throws PluginException
    {
        _plugin.preCommit();
    }

    public void recoveryPostCommit(int mode) throws PluginException
    {
        _plugin.recoveryPostCommit(mode);
    }

    public void recoveryRollback(int mode) throws PluginException
    {
        _plugin.recoveryRollback(mode);
    }

    public void rollback() throws PluginException
    {
        _plugin.rollback();
    }

    public void setAuditTime(AuditTime time)
    {
        _plugin.setAuditTime(time);
    }

    /**
     * The base class calls this step setConnection, while the wrapped plugin receives the
     * connection through useConnection, so this is the one overridden method whose target name
     * differs from its own.
     */
    @Override
    public void setConnection(Connection conn) {
        _plugin.useConnection(conn);
    }
}
