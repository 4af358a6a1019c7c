/*
 * Sets up a pool of audit data collector threads, gives each one its own instance of every
 * configured plugin, cleans up after an interrupted commit, and then routes audit nodes to the
 * collectors by stream ID. The setters must run before init, which uses threadCount, the list file
 * directory and name, and the plugin settings. init parses the stream-to-thread assignment and
 * creates collectors 0 to threadCount-1, each with its own list file. Plugins are then attached,
 * and recovery runs from the commit, precommit and postcommit marker files. Audit files named in
 * leftover ".done" lists are deleted. Only after all this do the collectors start. addNode and
 * isAlive read the collector list and assignment map that init fills.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.google.common.util.concurrent.Striped;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit data collection manager
 */
@ExcludeObfuscate
public abstract class AuditCollectorManagerImpl implements AuditCollectorManager
{
    /**
     * Filled by init in index order, so the position of a collector in this list equals its index;
     * initPlugins and addNode both rely on that.
     */
    private List<AuditDataCollector> auditDataCollectors = new ArrayList<AuditDataCollector>();

    /**
     * Maps a stream ID to a collector index that overrides the modulo routing in addNode; init
     * stores only indexes from 0 to threadCount-1.
     */
    private Map<Long, Integer> assignThreads = new HashMap<Long, Integer>();

    /**
     * Comma-separated "streamID-threadIndex" pairs, for example "12-0, 57-3".
     */
    private String threadAssignment;
    /**
     * Number of collectors created by init and number of plugin instances requested per plugin; it
     * also sizes the striped lock, so it must be set before init.
     */
    private int threadCount;

    /**
     * Holds the per-thread list files and the commit_, precommit_ and postcommit_ marker files
     * that recovery scans.
     */
    private File listFileDir;
    /**
     * Prefix of the per-thread list files: collector i gets this name followed by i, and crash
     * recovery deletes every file in the directory whose name starts with it.
     */
    private String listFileName;
    /**
     * Passed to each PluginLoader.
     */
    private String host;

    private File pluginDir;
    private String pluginNames;
    private String pluginExtension;

    private Logger logger = Logger.getLogger(getClass().getName());

    public AuditCollectorManagerImpl()
    {
    }

    /**
     * Method for setting thread count.
     *
     * @param threadCount thread count
     */
    @ExcludeObfuscate
    public void setThreadCount(int threadCount)
    {
        this.threadCount = threadCount;
    }

    /**
     * Method for setting directory where the file that lists already handled files is located.
     *
     * @param dir directory path
     */
    @ExcludeObfuscate
    public void setListFileDirectory(String dir)
    {
        listFileDir = new File(dir);
        // Created here so that the directory scans in recovery find an existing directory.
        listFileDir.mkdirs();
    }

    /**
     * Method for setting file name with the list of already handled files.
     *
     * @param listFileName file name
     */
    @ExcludeObfuscate
    public void setListFileName(String listFileName)
    {
        this.listFileName = listFileName;
    }

    @ExcludeObfuscate
    public void setHost(String host)
    {
        this.host = host;
    }

    @ExcludeObfuscate
    public void setPluginDir(String pluginDir)
    {
        // Each plugin's config file is loaded from this directory.
        this.pluginDir = new File(pluginDir);
    }

    @ExcludeObfuscate
    public void setPluginNames(String pluginNames)
    {
        this.pluginNames = pluginNames;
    }

    @ExcludeObfuscate
    public void setPluginExtension(String pluginExtension)
    {
        // Appended to each plugin name to form its config file name.
        this.pluginExtension = pluginExtension;
    }

    @ExcludeObfuscate
    public void setThreadAssignment(String assign)
    {
        this.threadAssignment = assign;
    }

    @ExcludeObfuscate
    public void init()
    {
        // With no assignment string, every stream is routed by the modulo in addNode.
        if (threadAssignment != null && !"".equals(threadAssignment))
        {
            String[] parts = threadAssignment.split("\\,");

            for (int i = 0; i < parts.length; i++)
            {
                try
                {
                    // Example: "57-3" splits into "57" and "3", giving stream 57 and thread 3,
                    // which is kept only if threadCount is at least 4.
                    String[] tmp = parts[i].trim().split("\\-");

                    long streamID = Long.parseLong(tmp[0].trim());

                    int threadIndex = Integer.parseInt(tmp[1].trim());
                    if (threadIndex < 0 || threadIndex >= threadCount)
                    {
                        logger.warning("Invalid thread index for stream ID " + streamID + ": " + threadIndex);
                    }
                    else
                    {
                        assignThreads.put(streamID, threadIndex);
                    }
                }
                catch (Exception e)
                {
                    // A malformed pair, such as one without "-" or with non-numeric parts, is
                    // logged and skipped, and the remaining pairs are still parsed.
                    logger.log(Level.WARNING, "Errors in assignment string '" + threadAssignment + "'", e);
                }
            }
        }

        for (int i = 0; i < threadCount; i++)
        {
            AuditDataCollector collector = createAuditDataCollector();

            collector.setIndex(i);
            // For example, list file name "handled" and i = 2 give the file "handled2" in
            // listFileDir.
            collector.setListFile(new File(listFileDir, listFileName + i));
            collector.setListFileDir(listFileDir);

            auditDataCollectors.add(collector);
        }

        // Must follow collector creation, because plugin instances are attached to collectors by
        // index; it also runs the marker-file recovery.
        initPlugins();

        // Deletes every file carrying the list file prefix, so it has to run before the collectors
        // start and write new list files.
        crashRecovery();

        // The collectors start only now that they have their index, list file and plugins.
        for (AuditDataCollector collector : auditDataCollectors)
        {
            collector.start();
        }
    }

    @ExcludeObfuscate
    public void stop()
    {
        logger.info("Stopping audit collector manager...");

        // Each collector's stop only clears its running flag and interrupts its thread; this loop
        // does not wait for the threads to end.
        for (AuditDataCollector auditDataCollector : auditDataCollectors)
        {
            auditDataCollector.stop();
        }

        logger.info("Stopped audit collector manager.");
    }
    
    /**
     * Trims the value and accepts "yes", "true" or "1" in any case; null or any other text gives
     * false. For example, " Yes " gives true and "on" gives false.
     */
    private boolean getStringBoolean(String value)
    {
        if (value == null)
            return false;
        
        value = value.trim();
        if (!value.equalsIgnoreCase("yes") && 
            !value.equalsIgnoreCase("true") &&
            !value.equalsIgnoreCase("1"))
        {
            return false;
        }
        
        return true;
    }

    private void initPlugins()
    {
        // Blank entries, as in "a,,b" or a trailing comma, are skipped below.
        String[] pluginParts = pluginNames.split("\\,");

        Map<String, AuditPluginBase> recoveryPlugins = new HashMap<String, AuditPluginBase>();

        for (int i = 0; i < pluginParts.length; i++)
        {
            String pluginName = pluginParts[i].trim();
            if (pluginName.equals("")) continue;

            try
            {
                PluginConfig config = new PluginConfig();
                config.load(pluginDir, pluginName + pluginExtension);
                
                // When enabled, one striped lock is created per plugin name and shared by all of
                // that plugin's instances.
                boolean useStripedLock = getStringBoolean(config.getProperty("useStripedLock"));
                Striped<Lock> stripedLock = null;
                if (useStripedLock)
                {
                    // With 4 threads this gives 64 stripes; lazyWeakLock creates each lock only
                    // when it is first used.
                    stripedLock = Striped.lazyWeakLock(threadCount * 16);
                }

                PluginLoader loader = new PluginLoader(host, pluginName);
                // Asks for one instance per thread; the instance at position j goes to collector
                // j.
                List<AuditPluginBase> plugins = loader.loadPlugin(config, threadCount);

                // The first instance handles recovery for every thread index, not only index 0.
                recoveryPlugins.put(pluginName, plugins.get(0));

                for (int j = 0; j < plugins.size(); j++)
                {
                    AuditDataCollector collector = auditDataCollectors.get(j);
                    AuditPluginBase auditPlugin = plugins.get(j);

                    if (useStripedLock)
                    {
                        auditPlugin.setStripedLock(stripedLock);
                    }

                    collector.addPlugin(pluginName, auditPlugin);
                }
            }
            catch (AuditException e)
            {
                // A plugin that fails to load is left out of both recovery and the collectors, and
                // loading continues with the next name.
                logger.log(Level.WARNING, "Loading plugin '" + pluginParts[i].trim() + "' failed", e);
            }
        }

        // thread and plugin specific recovery
        runRecovery(recoveryPlugins);
    }

    private void runRecovery(Map<String, AuditPluginBase> recoveryPlugins)
    {
        // Indexes come from the file names in listFileDir, so markers for indexes above
        // threadCount-1 are still processed.
        int largestThreadIndex = findLargestThreadIndex();

        for (int i = 0; i <= largestThreadIndex; i++)
        {
            logger.finer("Running recovery for thread " + i);
            runThreadRecovery(i, recoveryPlugins);
        }
    }

    /**
     * If commit_N exists, a precommit marker triggers recoveryPostCommit and a postcommit marker
     * alone is deleted. If commit_N is missing, a precommit marker triggers recoveryRollback and
     * any postcommit marker is deleted. In both cases commit_N is removed at the end.
     */
    private void runThreadRecovery(int index, Map<String, AuditPluginBase> recoveryPlugins)
    {
        Set<String> needRollback = new HashSet<String>();
        Set<String> needPostCommit = new HashSet<String>();

        File commitFile = new File(listFileDir, "commit_" + index);

        if (commitFile.exists())
        {
            logger.finer("Commit file " + commitFile.getAbsolutePath() + " exists for thread " + index);

            for (String name : recoveryPlugins.keySet())
            {
                File preFile = new File(listFileDir, "precommit_" + index + "_" + name);
                File postFile = new File(listFileDir, "postcommit_" + index + "_" + name);

                // Precommit is checked first, so when both markers exist the plugin gets
                // postcommit recovery and its postcommit file is left in place.
                if (preFile.exists())
                {
                    logger.finer("Found precommit file " + preFile.getAbsolutePath()
                            + " for plugin " + name + ", postcommit needed.");

                    needPostCommit.add(name);
                }
                else if (postFile.exists())
                {
                    logger.finer("Found postcommit file " + postFile.getAbsolutePath()
                            + " for plugin " + name + ", plugin ready.");

                    postFile.delete();
                }
                else
                {
                    logger.finer("No precommit or postcommit files found for plugin " + name + ", "
                            + "ignoring plugin.");
                }
            }
        }
        else
        {
            logger.finer("Commit file " + commitFile.getAbsolutePath() + " does not exist for thread " + index);

            for (String name : recoveryPlugins.keySet())
            {
                File preFile = new File(listFileDir, "precommit_" + index + "_" + name);
                File postFile = new File(listFileDir, "postcommit_" + index + "_" + name);

                if (preFile.exists())
                {
                    logger.finer("Found precommit file " + preFile.getAbsolutePath()
                            + " for plugin " + name + ", rollback needed.");

                    needRollback.add(name);
                }

                // Checked independently of the precommit file, so a stray postcommit marker is
                // always deleted when there is no commit file.
                if (postFile.exists())
                {
                    logger.finer("Found postcommit file " + postFile.getAbsolutePath()
                            + " for plugin " + name + ", file should not exist. Deleting file.");
                    
                    postFile.delete();
                }
            }
        }

        // All rollbacks run before any postcommit recovery; within each set the order is that of a
        // HashSet and is not fixed.
        for (String name : needRollback)
        {
            AuditPluginBase plugin = recoveryPlugins.get(name);

            logger.finer("Doing recoveryRollback for plugin: " + name + " index: " + index);
            
            try
            {
                // A failure is logged and does not stop recovery of the other plugins or the
                // deletion of the commit file.
                plugin.recoveryRollback(index);
            }
            catch (PluginException e)
            {
                logger.log(Level.WARNING, "Recovery rollback failed for plugin " + name
                        + ", thread index " + index, e);
            }
        }

        for (String name : needPostCommit)
        {
            AuditPluginBase plugin = recoveryPlugins.get(name);

            try
            {
                plugin.recoveryPostCommit(index);
            }
            catch (PluginException e)
            {
                logger.log(Level.WARNING, "Recovery postcommit failed for plugin " + name
                        + ", thread index " + index, e);
            }
        }

        // Deleted whether or not the recovery calls succeeded, so a later startup does not repeat
        // the commit branch for this index.
        commitFile.delete();
    }

    /**
     * Takes the text between the first and second "_" of each file name as a thread index, for
     * example 3 from "precommit_3_db" and 5 from "commit_5". Names without "_" are ignored, and a
     * non-numeric part is logged. The result is 0 when nothing larger is found, so index 0 is
     * always processed.
     */
    private int findLargestThreadIndex()
    {
        File[] auditFiles = listFileDir.listFiles();
        int largestThreadIndex = 0;

        for (int i = 0; i < auditFiles.length; i++)
        {
            String[] parts = auditFiles[i].getName().split("_");

            if (parts.length >= 2)
            {
                try
                {
                    int index = Integer.parseInt(parts[1]);

                    if (index > largestThreadIndex)
                    {
                        largestThreadIndex = index;
                    }
                }
                catch (NumberFormatException e)
                {
                    logger.log(Level.WARNING, "Unable to parse thread index", e);
                }
            }
        }

        return largestThreadIndex;
    }

    /**
     * Crash recovery procedure for audit data collectors.
     */
    private void crashRecovery()
    {
        logger.fine("Running crash recovery for audit data collectors...");

        // Looks at every file in the directory, but acts only on names that start with the list
        // file prefix.
        File[] files = listFileDir.listFiles();
        File handledFile;

        String line;
        File file;
        BufferedReader reader;

        for (int i = 0; i < files.length; i++)
        {
            handledFile = files[i];

            logger.fine("Handling audit file list " + handledFile.getAbsolutePath());

            if (handledFile.getName().startsWith(listFileName))
            {
                // handled file list
                if (handledFile.getName().endsWith(".done"))
                {
                    reader = null;

                    try
                    {
                        // A ".done" list holds the audit files whose data was committed, one path
                        // per line; each listed file is deleted.
                        reader = new BufferedReader(new FileReader(handledFile));
                        line = null;

                        while ((line = reader.readLine()) != null)
                        {
                            file = new File(line.trim());

                            logger.finer("Removing handled audit file " + file.getAbsolutePath());

                            // The result of delete is not checked, so a file that cannot be
                            // removed is skipped silently.
                            file.delete();
                        }
                    }
                    catch (IOException e)
                    {
                        logger.log(Level.WARNING, "Unable to read audit file " + handledFile.getAbsolutePath()
                                + " list from disk: ", e);
                    }
                    finally
                    {
                        if (reader != null)
                        {
                            try
                            {
                                reader.close();
                            }
                            catch (IOException e)
                            {
                                logger.log(Level.FINE, "Failed to close file reader", e);
                            }
                        }
                    }
                }

                // A list without ".done" was not renamed, so its commit never completed; only the
                // list itself is removed and its audit files stay on disk.
                handledFile.delete();
            }
        }

        logger.fine("Audit data collector crash recovery ready.");
    }

    @Override
    public void addNode(AuditNode node)
    {
        // Example: stream 10 with 4 collectors gives index 2. With no collectors this modulo
        // throws ArithmeticException.
        int index = (int)(node.getStreamID() % auditDataCollectors.size());
        
        logger.finer("Index for node " + node.getNodeID() + " was " + index);

        // An assignment overrides the modulo: with "10-0", stream 10 goes to collector 0.
        Integer tmp = assignThreads.get(node.getStreamID());

        if (tmp != null)
        {
            index = tmp.intValue();
        }

        logger.finer("Final index for node " + node.getNodeID() + " was " + index);

        AuditDataCollector collector = auditDataCollectors.get(index);            

        // If the collector already holds this node, add moves it to the end of the collector's
        // list.
        collector.add(node);
    }

    public boolean isAlive()
    {
        // Returns false as soon as any collector thread has ended, and true if there are no
        // collectors at all.
        for (AuditDataCollector collector : auditDataCollectors)
        {
            if (!collector.isAlive())
                return false;
        }

        return true;
    }

    /**
     * Create a new audit data collector of the proper type.
     *
     * @return audit data collector object instance
     */
    @ExcludeObfuscate
    protected abstract AuditDataCollector createAuditDataCollector();
}
