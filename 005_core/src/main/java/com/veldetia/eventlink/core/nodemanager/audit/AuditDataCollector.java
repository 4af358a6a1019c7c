package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.Misc;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionException;

/**
 * Audit data collection thread
 */
@ExcludeObfuscate
public abstract class AuditDataCollector implements Runnable
{
    /**
     * Host name
     */
    private String host;

    /**
     * JDBC data source
     */
    private DataSource dataSource;

    /**
     * Instance index
     */
    private int index;

    /**
     * Nodes with audit data
     */
    private List<AuditNode> nodes = new ArrayList<AuditNode>();
    /**
     * Nodes are only marked here during collection and are removed in cleanup after a successful
     * round, so the position index stays consistent while collecting.
     */
    private List<AuditNode> removedNodes = new ArrayList<AuditNode>();

    /**
     * Audit plugins
     */
    private Map<String, AuditPluginBase> plugins = new HashMap<String, AuditPluginBase>();

    /**
     * File directory for holding temporary files for storing names of handled audit files
     */
    private File listFileDir;

    /**
     * File for holding temporary list of names of files that contain handled audit data
     */
    private File listFile;

    /**
     * Current position to handle in nodes list
     */
    private int position;

    /**
     * Option to disable removing old nodes from the nodes list
     */ 
    private boolean disableCleanup;

    /**
     * Alarm loader
     */
    private AlarmLoader alarmLoader;

    private boolean running;
    private Thread mainThread;
    private Connection conn;

    private long interval;
    private long failureRetryInterval;

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Method for setting host.
     *
     * @param host host name
     */
    @ExcludeObfuscate
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Method for setting interval.
     *
     * @param interval interval between collection rounds
     */
    @ExcludeObfuscate
    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    /**
     * Method for setting disable audit data cleanup option.
     *
     * @param disableCleanup whether to disable audit data cleanup
     */
    @ExcludeObfuscate
    public void setDisableCleanup(boolean disableCleanup)
    {
        this.disableCleanup = disableCleanup;
    }

    /**
     * Method for setting failure retry interval.
     *
     * @param failureRetryInterval failure retry interval in milliseconds
     */
    @ExcludeObfuscate
    public void setFailureRetryInterval(long failureRetryInterval)
    {
        this.failureRetryInterval = failureRetryInterval;
    }

    /**
     * Setter for alarm loader.
     *
     * @param al alarm loader instance
     */
    @ExcludeObfuscate
    public void setAlarmLoader(AlarmLoader al)
    {
        this.alarmLoader = al;
    }

    /**
     * Method for setting index.
     *
     * @param index instance index
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Method for setting list file directory.
     *
     * @param listFileDir directory path for temporary files used to track audit file names progress
     */
    public void setListFileDir(File listFileDir)
    {
        this.listFileDir = listFileDir;
    }

    /**
     * Method for setting list file for storing name of files that have been persisted into database.
     *
     * @param listFile file for storing names
     */
    public void setListFile(File listFile)
    {
        this.listFile = listFile;
    }

    /**
     * Adds audit plugin to list of plugins that are used to handle audit data.
     *
     * @param name audit plugin name
     * @param plugin plugin object
     */
    public void addPlugin(String name, AuditPluginBase plugin)
    {
        plugins.put(name, plugin);
    }

    /**
     * Add node for AuditDataCollector to handle
     *
     * @param node Audit data node that should be handled
     */
    public synchronized void add(AuditNode node)
    {
        // Re-adding an existing node moves it to the end of the list instead of duplicating it.
        if (nodes.contains(node))
        {
            nodes.remove(node);
        }

        nodes.add(node);
    }

    @ExcludeObfuscate
    public void start()
    {
        logger.info("Starting audit data collector " + index);

        running = true;

        // start the main thread
        mainThread = new Thread(this, "AuditDataCollector_" + index);
        mainThread.start();
    }

    public void stop()
    {
        logger.info("Stopping audit data collector " + index);

        running = false;

        // The interrupt wakes the thread from its sleep between rounds so the loop sees
        // running=false.
        mainThread.interrupt();
    }

    public boolean isAlive()
    {
        return mainThread.isAlive();
    }

    @ExcludeObfuscate
    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public void run()
    {
        try
        {
            while (running)
            {
                conn = null;

                try
                {
                    // obtain the new database connection
                    conn = dataSource.getConnection();
                    conn.setAutoCommit(false);

                    checkConnection(conn);

                    // A false result means an audit error or that the batch limit was reached. In
                    // both cases the next round starts at once, with no cleanup and no sleep.
                    if (collectData())
                    {
                        cleanup();

                        try
                        {
                            Thread.sleep(interval);
                        }
                        catch (InterruptedException ign){}
                    }
                }
                catch (SQLException e)
                {
                    logger.log(Level.WARNING, "Unable to get a new database connection: ", e);
                    Misc.sleep(1000);
                }
                catch (JpaSystemException e)
                {
                    logger.log(Level.SEVERE, "Unable to insert audit data to database due to transaction error.", e);
                    Misc.sleep(1000);
                }
                catch (TransactionException e)
                {
                    logger.log(Level.SEVERE, "Unable to insert audit data to database due to transaction error.", e);
                    Misc.sleep(1000);
                }
                finally
                {
                    if (conn != null)
                    {
                        try
                        {
                            conn.close();
                        }
                        catch (SQLException e)
                        {
                            logger.log(Level.FINE, "Unable to close database connection: ", e);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // any unhandled exception ends the whole thread
            logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
        }

        logger.info("Stopped audit data collector " + index);
    }

    private boolean collectData() throws SQLException
    {
        logger.finer("Collecting audit data...");

        List<File> files = new ArrayList<File>();

        NodeAuditCollector collector = createNodeAuditCollector();
        AuditOperator operator = new AuditOperator(host, index, conn, plugins, listFileDir, alarmLoader);

        try
        {
            // Collection resumes from the node where the last batch stopped, so that a node early
            // in the list cannot starve the later ones.
            int i = position;
            List<AuditNode> snapshot;

            synchronized (this)
            {
                snapshot = new ArrayList<AuditNode>(nodes);
            }

            while (i < snapshot.size())
            {
                AuditNode node = snapshot.get(i);

                logger.finer("Collecting audit data of node " + node.getNodeID());

                boolean empty = collector.collect(operator, node, files);

                if (empty)
                {
                    if (!node.isRunning() && !disableCleanup)
                    {
                        removedNodes.add(node);
                    }
                }

                // When the limit is reached, the loop breaks without advancing the position, so
                // the same node is visited again in the next round.
                if (collector.isReady())
                {
                    logger.fine("Committing collected data now, number of files: " + files.size());

                    break;
                }

                i++;

                position++;
            }
        }
        catch (AuditException e)
        {
            logger.log(Level.WARNING, "There were errors in audit files", e);

            return false;
        }

        if (position >= nodes.size())
        {
            position = 0;
        }

        // The commit is retried forever on a fresh connection, and only an SQLException from
        // reconnecting escapes to run().
        while (true)
        {
            try
            {
                handleCommit(operator, files);

                break;
            }
            catch (AuditException e)
            {
                logger.log(Level.WARNING, "An error occurred while commiting", e);

                try
                {
                    Thread.sleep(failureRetryInterval);
                }
                catch (InterruptedException ign)
                {
                }

                if (conn != null)
                {
                    try
                    {
                        conn.close();
                    }
                    catch (SQLException se)
                    {
                        logger.log(Level.FINE, "Unable to close db connection", se);
                    }
                }

                try
                {
                    conn = dataSource.getConnection();

                    conn.setAutoCommit(false);

                    checkConnection(conn);

                    operator.setConnection(conn);
                }
                catch (SQLException s)
                {
                    throw s;
                }
            }
        }

        if (collector.isReady())
        {
            logger.fine("Audit data collection was stopped because limit exceeded.");

            return false;
        }

        return true;
    }

    private void checkConnection(Connection conn) throws NumberFormatException, SQLException
    {
        // The CON_CHECK_TIMEOUT environment variable is in seconds, as used by Connection.isValid.
        // The check only logs its result, and a non-numeric value throws NumberFormatException.
        String connCheckTime = System.getenv("CON_CHECK_TIMEOUT");

        if (connCheckTime != null)
        {

            if (!conn.isValid(Integer.parseInt(connCheckTime)))
            {
                logger.fine("Connection is NOT valid. Conn: " + conn);
            }
            else
            {
                logger.fine("Connection is valid. Conn: " + conn);
            }
        }
    }

    /**
     * Order matters for recovery. Precommit runs first, then the list of files is written and the
     * database commit runs, then the list is renamed to ".done", then postcommit runs and the
     * files are deleted. A crash after the rename lets crash recovery delete the already committed
     * files.
     */
    private void handleCommit(AuditOperator operator, List<File> files) throws AuditException
    {
        if (files.size() == 0)
        {
            return;
        }

        try
        {
            operator.preCommit();
        }
        catch (AuditException e)
        {
            logger.log(Level.WARNING, "An error occurred during precommit", e);

            throw e;
        }

        // For example, the list file "handled0" becomes "handled0.done".
        File newHandledFiles = new File(listFile.getAbsolutePath() + ".done");

        try
        {
            listHandledFiles(files);

            operator.commit();

            listFile.renameTo(newHandledFiles);
        }
        catch (AuditException e)
        {
            logger.log(Level.WARNING, "An error occurred during commit", e);
            throw e;
        }

        operator.postCommit();

        logger.finer("Deleting handled audit files...");

        for (int i = 0; i < files.size(); i++)
        {
            File file = files.get(i);
            file.delete();
        }

        newHandledFiles.delete();
    }

    /**
     * A write failure is only logged, so a crash in that case leaves no list, and the audit files
     * stay on disk.
     */
    private void listHandledFiles(List<File> files)
    {
        FileWriter writer = null;

        try
        {
            writer = new FileWriter(listFile);

            for (int i = 0; i < files.size(); i++)
            {
                File file = files.get(i);

                // one path per line, read back line by line in crash recovery
                writer.write(file.getAbsolutePath());
                writer.write(System.lineSeparator());
            }
        }
        catch (IOException e)
        {
            logger.log(Level.WARNING, "Couldn't save temporary audit file for storing names of deleted files", e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    logger.log(Level.FINE, "Unable to close file writer", e);
                }
            }
        }
    }

    private void cleanup()
    {
        // remove stopped nodes from the collection list
        while (removedNodes.size() > 0)
        {
            AuditNode node = removedNodes.remove(0);

            logger.finer("Removing node " + node.getNodeID() + "from audit data collection.");

            nodes.remove(node);
        }
    }

    /**
     * Create a new node audit collector of the proper type.
     *
     * @return node audit collector object instance
     */
    @ExcludeObfuscate
    protected abstract NodeAuditCollector createNodeAuditCollector();
}
