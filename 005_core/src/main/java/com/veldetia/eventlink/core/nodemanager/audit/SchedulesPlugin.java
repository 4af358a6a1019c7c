package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.DBScheduleLoader;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBSchedule;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Schedule audit plugin.
 * Passes audit log schedule entries to database.
 */
@ExcludeObfuscate
public class SchedulesPlugin extends AuditPluginBase
{
   /**
    * Static, so shared by all instances of this plugin.
    */
   private static Logger logger = Logger.getLogger(SchedulesPlugin.class.getName());
  
   private Connection                dbConnection;
   /**
    * Schedule entries buffered between commits; written to the database only in preCommit.
    */
   private Collection<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();
   
   private DBScheduleLoader          loader;
   
   /**
    * Create plugin instance.
    */
   @ExcludeObfuscate
   public SchedulesPlugin()
   {
      this.loader = new DBScheduleLoader();
   }
   
   /**
    * Create plugin instance using the given schedule loader.
    */
   @ExcludeObfuscate
   public SchedulesPlugin(DBScheduleLoader loader)
   {
      this.loader = loader;
   }
   
   /**
    * Initialize plugin.
    * 
    * @param params   plugin configuration
    * @throws PluginException on initialization failure
    */
   @Override
   @ExcludeObfuscate
   public void init(Properties params) throws PluginException
   {
   }

   /**
    * Handle audit log audit entry.
    * 
    * @param entry the audit log audit entry
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void handleAuditEntry(AuditEntry entry) throws PluginException
   {
   }

   /**
    * Handle audit log input entry.
    * 
    * @param entry the audit log input entry
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void handleInputEntry(InputEntry entry) throws PluginException
   {
   }

   /**
    * Handle audit log output entry.
    * 
    * @param entry the audit log output entry
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void handleOutputEntry(OutputEntry entry) throws PluginException
   {
   }

   /**
    * Handle audit log schedule entry.
    * 
    * @param entry the audit log schedule entry
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void handleScheduleEntry(ScheduleEntry entry) throws PluginException
   {
      // Only schedule entries are kept; all other entry types are ignored by this plugin.
      entries.add(entry);
   }

   /**
    * Prepare audit entries to be committed.
    * Saves collected schedule entries to the database.
    * 
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void preCommit() throws PluginException
   {
      // Converts each buffered entry into a database row using local times.
      ArrayList<DBSchedule> dbStructs = new ArrayList<DBSchedule>(entries.size());
      for(ScheduleEntry entry : entries)
      {
         DBSchedule dbStruct = new DBSchedule();
         dbStruct.nodeID = entry.getNodeId();
         dbStruct.requestedStart = new DBDate(entry.getRequestedStart().getLocalTime());
         dbStruct.actualStart = new DBDate(entry.getActualStart().getLocalTime());
         dbStruct.end = new DBDate(entry.getEnd().getLocalTime());
         dbStruct.status = entry.getStatus();
         dbStruct.type = entry.getType();
         dbStruct.count = entry.getCount();
         dbStruct.scheduleID = entry.getScheduleId();
         dbStruct.streamName = entry.getStreamName();
         dbStruct.nodeName = entry.getNodeName();
         dbStructs.add(dbStruct);
      }
      // Cleared before saving, so if the save fails the entries are lost rather than retried on
      // the next commit.
      entries.clear();
      try
      {
         // Uses the connection last given to setConnection, which must be called before preCommit.
         loader.saveSchedules(dbConnection, dbStructs);
      }
      catch (DBException e)
      {
         logger.log(Level.WARNING, "Unable to store schedule entries", e);
         throw new PluginException("Unable to store schedule entries", e);
      }
   }

   /**
    * Finish audit entry committing.
    * 
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void postCommit() throws PluginException
   {
   }
   
   /**
    * Commit recovered audit for one file.
    * 
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void recoveryPostCommit(int index) throws PluginException
   {
   }
   
   /**
    * Revert recovered audit for one file.
    * 
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void recoveryRollback(int index) throws PluginException
   {
   }

   /**
    * Revert audit entry committing.
    * 
    * @throws PluginException on error
    */
   @Override
   @ExcludeObfuscate
   public void rollback() throws PluginException
   {
   }

   /**
    * Set current audit log time.
    * 
    * @param time current time
    */
   @Override
   @ExcludeObfuscate
   public void setAuditTime(AuditTime time)
   {
   }
   
   /**
    * Called before committing to inform the plugin which database
    * connection will be used.
    * 
    * @param conn the connection that will be used in commit
    */
   @Override
   @ExcludeObfuscate
   public void setConnection(Connection conn)
   {
      logger.log(Level.FINE, "Got new connection: " + conn);
      dbConnection = conn;
   }
}
