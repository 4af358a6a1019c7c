package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.DBAuditLoader;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AuditOperator takes care of operations related to audit data manipulation. It uses the preCommit,
 * commit and postCommit scheme, passing audit data to all active plugins.
 */
public class AuditOperator 
{
	//saves audit information about this execution
	private long index; //execution index for this operator
	private Connection conn; //connection for this execution
	private Logger logger = Logger.getLogger(this.getClass().getName()); 
	private static final String PRECOMMIT_PREFIX = "precommit";
	private static final String POSTCOMMIT_PREFIX = "postcommit";
	private static final String COMMIT_PREFIX = "commit";
	private String host;
	
	private Map<String, AuditPluginBase> plugins;
	private File auditDir;
	
	private AlarmLoader alarmLoader;
	
	/**
	 * Creates a new AuditOperator.
	 * @param host The name of the host running this Node Manager.
	 * @param index The execution index relating to this operator.
	 * @param conn A connection initialized for the request related to this execution.
	 * @param plugins The plugins that are active in this instance.
	 * @param auditDir Directory that stores information about completed operations.
	 * @param al The alarm loader used to send alarms for saved messages.
	 */
	public AuditOperator(String host, long index, Connection conn, 
							Map<String, AuditPluginBase> plugins, File auditDir, AlarmLoader al)
	{
		this.host = host;
		this.index = index;
		this.conn = conn;
		this.plugins = plugins;
		this.auditDir = auditDir;
		this.alarmLoader = al;
		
		// Every plugin shares the operator's connection, so plugin writes are part of the
		// transaction that commit() commits.
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.setConnection(conn);
		}
	}
	
	/**
	 * Changes the connection used by the audit operator and its plugins.
	 * @param conn The new connection.
	 */
	public void setConnection(Connection conn)
	{
		this.conn = conn;
		
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.setConnection(conn);
		}
	}
	
	/**
	 * Passes a single AuditEntry to all plugins.
	 * @param entry The audit entry to save.
	 * @exception PluginException Thrown in case of an error during processing.
	 */
	public void saveAudit(AuditEntry entry)
		throws PluginException
	{
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.handleAuditEntry(entry);
		}
	}
	
	/**
	 * Passes a single InputEntry to all plugins.
	 * @param entry The input entry to save.
	 * @exception PluginException Thrown in case of an error during processing.
	 */
	public void saveInput(InputEntry entry)
		throws PluginException
	{
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.handleInputEntry(entry);
		}
	}
	
	/**
	 * Passes a single OutputEntry to all plugins.
	 * @param entry The output entry to save.
	 * @exception PluginException Thrown in case of an error during processing.
	 */
	public void saveOutput(OutputEntry entry)
		throws PluginException
	{
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.handleOutputEntry(entry);
		}
	}
		
	/**
	 * Passes a single ScheduleEntry to all plugins.
	 * @param entry The ScheduleEntry to save.
	 * @exception PluginException Thrown in case of an error during processing.
	 */
	public void saveSchedule(ScheduleEntry entry)
		throws PluginException
	{
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.handleScheduleEntry(entry);
		}
	}
	
	/**
	 * Sets the time that will be used by all plugins for the rest of the audit data until the next call.
	 * @param time The time to set.
	 */
	public void setTime(AuditTime time)
	{
		for (AuditPluginBase plugin : plugins.values())
		{
			plugin.setAuditTime(time);
		}
	}
	
	/**
	 * Sends alarms for the messages and saves them into database.
	 * @param messages Messages to save.
	 * @exception AuditException Failed to save.
	 */
	public void save(List<DBEvent> messages)
		throws AuditException
	{
		// Alarms are sent before the messages are saved, so they still go out if the database save
		// fails.
		this.alarmLoader.sendAlarms(messages);
		
		DBAuditLoader loader = new DBAuditLoader(host, conn);
		try
		{
			loader.saveMessages(conn, messages);
		}
		catch (DBException e)
		{
			throw new AuditException(new ELMessage(e.getMsg(), "NODEMANAGER05015"), e);
		}
	}


	/**
	 * First phase in the commit process. Calls the preCommit method on all of the plugins and creates
	 * a precommit status file for each plugin that succeeded. In case of failure, the plugins that
	 * already succeeded are rolled back and their status files are deleted.
	 * @exception AuditException Thrown in case of an error during processing.
	 */
	public void preCommit() throws AuditException
	{
		//need to keep track of which plugins have been done so we can undo it
		Map<String, AuditPluginBase> done = new HashMap<String, AuditPluginBase>();
		// Holds the key of the plugin being processed, so the catch block can name the plugin
		// whose preCommit threw.
		String name = "";
		try
		{
			//iterate through plugins and call the preCommit method
			
			for (Map.Entry<String, AuditPluginBase> entry : plugins.entrySet())
			{
				AuditPluginBase plugin = entry.getValue();
				name = entry.getKey();
				
				logger.fine("Performing precommit for plugin '" + name + "'.");
				plugin.preCommit();
				logger.fine("Precommit done for plugin '" + name + "'.");
				
				//save the status to file
				File file = getPrecommitFile(name);
				try
				{
					// A failure to create the status file is only logged; the plugin still counts
					// as done, and commit() will then not roll it back, because it checks for the
					// file.
					file.createNewFile();
				}
				catch (IOException e)
				{
					logger.log(Level.WARNING, "Unable to create precommit status file " + file.getAbsolutePath(), e);
				}
				
				// A plugin is added to the done map only after its preCommit returned and its
				// status file was attempted, so the plugin that failed is not rolled back here.
				done.put(name, plugin);
			}
		}
		catch (PluginException e)
		{
			logger.log(Level.WARNING, "Precommit failed for plugin '" + name + "'", e);
			
			//at least one plugin has failed. need to roll back all plugins that were done.
			
			for (Map.Entry<String, AuditPluginBase> entry : done.entrySet())
			{
				AuditPluginBase plugin = entry.getValue();
				String doneName = entry.getKey();
				
				try
				{
					plugin.rollback();
				}
				catch (PluginException ex)
				{
					logger.log(Level.WARNING, "Rollback failed for plugin '" + doneName + "'", ex);
				}
				
				//delete the precommit status file
				File file = getPrecommitFile(doneName);	
				file.delete();
			}
			
			ELMessage elm = new ELMessage("NODEMANAGER05016", name, e.toString());
			throw new AuditException(elm, e);
		}
	}
	
	
	/**
	 * Calls the postCommit method on all of the plugins. Exceptions in postCommit are logged as
	 * warnings. The precommit status files are renamed to postcommit files, after which the
	 * postcommit files and the commit file are deleted.
	 */
	public void postCommit()
	{
		Collection<File> postFiles = new ArrayList<File>();
		
		for (Map.Entry<String, AuditPluginBase> entry : plugins.entrySet())
		{
			AuditPluginBase plugin = entry.getValue();
			String name = entry.getKey();
			logger.finer("Performing postcommit for plugin '" + name + "'.");
			
			try
			{
				// A failed postCommit is only logged, and the files are still renamed and deleted,
				// because the database transaction has already committed.
				plugin.postCommit();
			}
			catch (PluginException e)
			{
				logger.log(Level.WARNING, "Postcommit failed for plugin '" + name + "'", e);
			}
			
			//convert precommit file to postcommit file
			File preFile = getPrecommitFile(name);
			File postFile = getPostcommitFile(name);
			
			// The rename result is not checked; if no precommit file exists, the delete below
			// finds no file and has no effect.
			preFile.renameTo(postFile);
			
			postFiles.add(postFile);
		}
		
		//delete the postcommit files
		for (File postFile : postFiles)
		{
			logger.finer("Deleting postcommit file " + postFile.getAbsolutePath());
			postFile.delete();
		}
		
		//delete the commit file
		File commitFile = getCommitFile();
		logger.finer("Deleting commit file " + commitFile.getAbsolutePath());
		commitFile.delete();
	}
	
	
	/**
	 * Commits the database transaction and creates the commit status file. If the commit fails,
	 * the plugins that have a precommit status file are rolled back and their status files deleted.
	 * @exception AuditException Thrown in case of an error during processing.
	 */
	public void commit()
		throws AuditException
	{
		try
		{
			// The database commit runs before the commit status file is created, so a commit file
			// exists only for an execution whose transaction committed.
			conn.commit();
		}
		catch (SQLException e)
		{
			//an error happened during commit
			//roll back the plugins that completed precommit

			for (Map.Entry<String, AuditPluginBase> entry : plugins.entrySet())
			{
				AuditPluginBase plugin = entry.getValue();
				String name = entry.getKey();
				File preFile = getPrecommitFile(name);
				
				logger.finer("SQL Exception: commit for plugin '" + name + "'.");
				
				// The precommit file marks which plugins finished preCommit, so only those plugins
				// are rolled back here.
				if (preFile.exists())
				{
					logger.finer("Deleting precommit file " + preFile.getAbsolutePath());
					preFile.delete();
					
					try
					{
						plugin.rollback();
					}
					catch (PluginException pe)
					{
						logger.log(Level.WARNING, "rollback commit failed for plugin '" + name + "'", pe);
					}
				}
			}
			
			//commit file is not created
			ELMessage elm = new ELMessage("NODEMANAGER05017", e.toString());
			throw new AuditException(elm, e);
		}

		File file = getCommitFile();
		try
		{
			// A failure to create the commit file is only logged; the transaction has already
			// committed and this method still returns normally.
			file.createNewFile();
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, "Unable to create commit status file " + file.getAbsolutePath() + "'", e);
		}
	}
	
	/**
	 * Convenience method for creating a commit File object based on the audit directory,
	 * prefix and execution index
	 * @return commit File object based on this object's attributes.
	 */
	private File getCommitFile()
	{
		// The file name is keyed only by execution index, for example "commit_42" for index 42.
		return new File(auditDir, COMMIT_PREFIX + "_" + index);
	}
	
	private File getPrecommitFile(String name)
	{
		// The file name is keyed by execution index and plugin name, for example "precommit_42_db"
		// for index 42 and plugin "db".
		return new File(auditDir, PRECOMMIT_PREFIX + "_" + index + "_" + name);
	}
	
	private File getPostcommitFile(String name)
	{
		return new File(auditDir, POSTCOMMIT_PREFIX + "_" + index + "_" + name);
	}
	
}
