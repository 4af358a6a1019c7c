package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.cs.os.fs.InvalidFileName;
import com.veldetia.cs.os.fs.NativeFile;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.audit.AuditFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class that manages all the directories of a node.
 */
@ExcludeObfuscate
public class ProcessNodeDirs
{
    /**
     * Set by createSymlinks and deleteSymlinks to <symlink path of stream>/<node name>; it stays
     * null until one of them has run.
     */
    private File symlinkDir;
    private NodeDir binDir, auditDir;
    private List<File> auditDirs = new ArrayList<File>();
    private NodeDir controlDir;
    private NodeDir logDir;
    private NodeDir storageDir,discardedDir,reprocessDir,tempDir,rejectedDir;
    /**
     * One entry per name in rejectedStorages, each under rejectedDir; built in init(), so it is
     * null before init() has run.
     */
    private List<NodeDir> rejectedDirs;
    private long streamID;
    private long nodeID;
    private int nodeCount;
    /**
     * Set when audit subdirectories above nodeCount may exist; getAuditDirs() clears it once those
     * subdirectories have been pruned.
     */
    private boolean countChanged;
    private Logger logger=Logger.getLogger(this.getClass().getName());
    private NodeDirectoryFactory nodeDirectoryFactory;
    /**
     * Must be set before init(); initRejectedDirs iterates over it, so a null list fails and an
     * empty list gives no rejected subdirectories.
     */
    private List<String> rejectedStorages;

    /**
    * Sets the stream version id
    * @param l stream version id
    */
    public void setStreamID(long l)
    {
        streamID = l;
    }

    /**
    * Sets the node id
    * @param l node id
    */
    public void setNodeID(long l)
    {
        nodeID = l;
    }

    /**
     * Set node count
     * @param i node count
     */
    public void setNodeCount(int i)
    {
        nodeCount = i;
    }

    /**
     * Set node directory factory
     * @param dirFactory
     */
    @com.veldetia.eventlink.core.common.misc.ExcludeObfuscate
    public void setNodeDirectoryFactory(NodeDirectoryFactory dirFactory)
    {
        nodeDirectoryFactory = dirFactory;
    }

    /**
     * Set rejected storage parameters
     * @param l rejected storage list
     */
    public void setRejectedStorages(List<String> l)
    {
        rejectedStorages = l;
    }

    /**
     * Init method
     */
    public void init()
    {
        // Order matters: initRejectedDirs places its directories under rejectedDir, which
        // initStorageDirs creates. The factory, ids and rejectedStorages must all be set first.
        initControlDirs();
        initStorageDirs();
        initRejectedDirs();
    }

    // the last constructor argument of each StorageDir is the directory type
    private void initControlDirs()
    {
        // Layout is <controlRoot>/<streamID>/<nodeID>; for example stream 12 and node 5 give
        // <controlRoot>/12/5.
        File nodeControlDir = new File(new File(nodeDirectoryFactory.getControlRoot(),streamID+""),nodeID+"");
        logger.finer("Setting node directories, using control directory: "+nodeControlDir.getAbsolutePath());

        binDir = new StorageDir(new File(nodeControlDir, "bin"),"",nodeID,6);
        controlDir = new StorageDir(new File(nodeControlDir, "control"), "", nodeID, 7);
        auditDir = new StorageDir(new File(nodeControlDir, "audit"), "", nodeID, 2);
    }

    private void initStorageDirs()
    {
        // Same <streamID>/<nodeID> layout as the control directory, but under the storage root;
        // the storage, log, temp and related directories live here.
        File nodeStorageDir = new File(new File(nodeDirectoryFactory.getStorageRoot(),streamID+""),nodeID+"");
        logger.finer("Using storage dir "+nodeStorageDir.getAbsolutePath());

        storageDir = new StorageDir(new File(nodeStorageDir, "storage"),"",nodeID,4);
        logDir = new StorageDir(new File(nodeStorageDir, "log"), "", nodeID, 3);
        reprocessDir = new StorageDir(new File(nodeStorageDir, "reprocess"), "", nodeID, 9);
        rejectedDir = new StorageDir(new File(nodeStorageDir, "rejected"), "", nodeID, 11);
        discardedDir = new StorageDir(new File(nodeStorageDir, "discarded"), "", nodeID, 5);
        tempDir = new StorageDir(new File(nodeStorageDir, "temp"), "", nodeID, 10);
    }

    private void initRejectedDirs()
    {
        // initialize rejected dirs
        rejectedDirs = new ArrayList<NodeDir>();
        for (String name : rejectedStorages)
        {
            rejectedDirs.add(new StorageDir(new File(rejectedDir.getDir(),name),name,nodeID,1));
        }
    }

    /**
     * Creates the necessary directories
     */
    public void createDirs()
    {
        // Scan before creating anything: numeric audit subdirectories left above nodeCount from an
        // earlier, higher count are recorded so getAuditDirs() can drain and remove them later.
        File[] auditDirList = auditDir.getDir().listFiles();
        auditDirs = new ArrayList<File>();
        if (auditDirList != null)
        {
            for (File f : auditDirList)
            {
                // check that the directory is above the count limit
                if (f.isDirectory())
                {
                    try
                    {
                        // Only numeric directory names count as audit slots. Others, such as
                        // "rejected", throw here and are skipped.
                        int dirNum = Integer.parseInt(f.getName());
                        if (dirNum > nodeCount)
                        {
                            auditDirs.add(new File(auditDir.getDir(), dirNum + ""));
                            countChanged = true;
                        }
                    }
                    catch (NumberFormatException ignore)
                    {
                    }
                }
            }
        }

        // create the main directories and nodeCount number of subdirectories for some of them
        binDir.getDir().mkdirs();
        controlDir.getDir().mkdirs();
        auditDir.getDir().mkdirs();
        storageDir.getDir().mkdirs();
        logDir.getDir().mkdirs();
        reprocessDir.getDir().mkdirs();
        discardedDir.getDir().mkdirs();
        tempDir.getDir().mkdirs();
        rejectedDir.getDir().mkdirs();
        for (NodeDir dir : rejectedDirs)
        {
            dir.getDir().mkdirs();
        }
        // Only the audit directory gets a "rejected" subdirectory, and only audit subdirectories
        // 1..nodeCount are added to auditDirs. The other directories just get their numbered
        // subdirectories created.
        createSubdirs(auditDir.getDir(), nodeCount, true); // add rejected directory
        createSubdirs(controlDir.getDir(), nodeCount, false);
        createSubdirs(storageDir.getDir(), nodeCount, false);
        createSubdirs(logDir.getDir(), nodeCount, false);
        createSubdirs(tempDir.getDir(), nodeCount, false);
    }

    /**
     * Creates subdirectories 1..count, which are 1-based and match getAuditDir(index) and the
     * other index getters. mkdir failures, including an already existing directory, are ignored.
     */
    private void createSubdirs(File dir, int count, boolean audit)
    {
        if (audit)
        {
            // add rejected directory under audit
            new File(dir, "rejected").mkdir();
        }
        for (int i = 1; i <= count; i++)
        {
            File subdir = new File(dir, i + "");
            subdir.mkdir();
            if (audit)
            {
                auditDirs.add(subdir); // store audit dirs separately
            }
        }
    }

    /**
    * Sets the running state of the NodeDir objects.
    * @param flag, true if the node is running, false if not.
    */
    public void setRunning(boolean flag)
    {
        binDir.setRunning(flag);
        controlDir.setRunning(flag);
        auditDir.setRunning(flag);
        storageDir.setRunning(flag);
        logDir.setRunning(flag);
        reprocessDir.setRunning(flag);
        discardedDir.setRunning(flag);
        tempDir.setRunning(flag);
        rejectedDir.setRunning(flag);
        for (int i=0;i<rejectedDirs.size();i++)
        {
            NodeDir dir = rejectedDirs.get(i);
            dir.setRunning(flag);
        }
    }

    /**
     * Returns a list of directories that have to be monitored
     * @return the directory list for monitoring
     */
    public List<NodeDir> getMonitorables()
    {
        // The bin and control directories are left out, so they are never monitored for disk
        // usage.
        List<NodeDir> dirs = new ArrayList<NodeDir>();
        dirs.add(auditDir);
        dirs.add(logDir);
        dirs.add(discardedDir);
        dirs.add(tempDir);
        dirs.add(storageDir);
        dirs.add(reprocessDir);
        dirs.add(rejectedDir);
        dirs.addAll(rejectedDirs);
        return dirs;
    }

    /**
     * Change the count to use.
     * WARNING: Do not use this unless you know exactly what you are doing!
     * @param count
     */
    public synchronized void changeCount(int count)
    {
        // Raising the count only records the new value. Lowering it renames files in audit dirs
        // above the new count, dropping the "_writing" suffix and everything after its last
        // occurrence.
        countChanged = true;
        if (count < nodeCount)
        {
            // remove _writing suffixes from files in audit dirs above the new count
            for (File dir : auditDirs)
            {
                int dirName;
                try { dirName = Integer.parseInt(dir.getName()); } catch (NumberFormatException ignore) { continue; }
                if (dirName > count)
                {
                    // Assumes the directory still exists; listFiles returns null for a deleted
                    // directory.
                    File[] files = dir.listFiles();
                    for (int j=0;j<files.length;j++)
                    {
                        int lastIndex = files[j].getName().lastIndexOf("_writing");
                        if (lastIndex != -1) { files[j].renameTo(new File(files[j].getParentFile(),files[j].getName().substring(0,lastIndex))); }
                    }
                }
            }
        }
        nodeCount = count;
    }

    /**
     * Returns the list of audit directories that exist.
     * This can actually refresh the audit directories if the count has been decreased
     * @return audit directory list
     */
    public synchronized List<File> getAuditDirs()
    {
        // Pruning runs only while there are more audit dirs than the current count. A directory is
        // removed only when it holds no files accepted by AuditFileFilter and its number is above
        // nodeCount, so directories that still hold data stay until they drain.
        if (countChanged && auditDirs.size() > nodeCount)
        {
            Iterator<File> iter = auditDirs.iterator();
            while (iter.hasNext())
            {
                File dir = iter.next();
                File[] fileList = dir.listFiles(new AuditFileFilter());
                // A null listing means the directory is gone or unreadable, so it is dropped
                // without calling rmDir.
                if (fileList == null) { iter.remove(); continue; } // directory already deleted so remove it from list
                if (fileList.length == 0)
                {
                    // check if dir is above nodeCount
                    try
                    {
                        if (Integer.parseInt(dir.getName()) > nodeCount)
                        {
                            FileOperations.rmDir(dir);
                            iter.remove();
                        }
                    }
                    catch (NumberFormatException ignore) {}
                }
            }
            // The flag stays set until the list shrinks exactly to nodeCount, so later calls keep
            // retrying directories that have not drained yet.
            if (auditDirs.size() == nodeCount) { countChanged = false; }
        }
        else
        {
            countChanged = false;
        }
        return auditDirs;
    }

    /**
     * Returns the list of rejected directories
     * @return rejected directory list
     */
    public List<NodeDir> getRejectedDirs() { return rejectedDirs; }

    /**
     * Returns the bin directory
     * @return the bin directory
     */
    public File getBinDir() {return binDir.getDir();}

    /**
     * Returns the audit directory specified by index
     * @param index audit directory index
     * @return the audit directory
     */
    public File getAuditDir(int index) { return new File(auditDir.getDir(), index+""); }

    /**
    * Returns the control directory
    * @param index control directory index
    * @return the control directory
    */
    public File getControlDir(int index) { return new File(controlDir.getDir(), index + ""); }

    /**
     * Returns the log directory specified by index
     * @param index log directory index
     * @return the log directory
     */
    public File getLogDir(int index) { return new File(logDir.getDir(), index+""); }

    /**
     * Returns the storage directory specified by index
     * @param index storage directory index
     * @return the storage directory
     */
    public File getStorageDir(int index) { return new File(storageDir.getDir(), index+""); }

    /**
     * Returns the status root
     * @return the status root
     */
    public File getStatusDir() { return nodeDirectoryFactory.getStatusRoot(); }

    /**
     * Returns the rejected directory
     * @return the rejected directory
     */
    public File getRejectedDir() { return rejectedDir.getDir(); }

    /**
     * Returns the discarded directory
     * @return the discarded directory
     */
    public File getDiscardedDir() { return discardedDir.getDir(); }

    /**
     * Returns the temporary directory specified by index
     * @param index temporary directory index
     * @return the temporary directory
     */
    public File getTempDir(int index) { return new File(tempDir.getDir(), index+""); }

    /**
     * Returns the reprocess directory
     * @return the reprocess directory
     */
    public File getReprocessDir() { return reprocessDir.getDir(); }

    /**
     * Returns the library directory
     * @return the library directory
     */
    public File getLibDir() { return nodeDirectoryFactory.getLibraryDir(); }

    /**
     * Deletes previously created symbolic links
     * @param streamName name of the stream
     * @param nodeName name of the node
     */
    public void deleteSymlinks(String streamName,String nodeName)
    {
        File symlinkPath = nodeDirectoryFactory.getSymlinkPath(streamName);
        symlinkDir = new File(symlinkPath,nodeName);
        FileOperations.rmDir(symlinkDir);
    }

    /**
     * Creates symbolic links to all the node directories under the node's symbolic link directory
     * @param streamName name of the stream
     * @param nodeName name of the node
     * @param inDirs the input directories of the node
     * @param outDirs the output directories of the node
     */
    public void createSymlinks(String streamName, String nodeName, List<File> inDirs, List<File> outDirs) throws NodeException
    {
        File symlinkPath = nodeDirectoryFactory.getSymlinkPath(streamName);
        symlinkDir = new File(symlinkPath, nodeName);
        // Clearing the old link directory first lets a rerun replace existing links instead of
        // failing on paths that already exist.
        FileOperations.rmDir(symlinkDir); // Allow symlink to be overwritten
        symlinkDir.mkdirs();
        if (!(symlinkDir.exists() && symlinkDir.isDirectory()))
        {
            throw new NodeException(new ELMessage("NODEMANAGER02027", nodeName, symlinkDir.getAbsolutePath()));
        }

        File input = new File(symlinkDir, "input");
        // The input and output directories are created only when there are links to place in them.
        if (inDirs.size() > 0) { input.mkdir(); }
        File output = new File(symlinkDir, "output");
        if (outDirs.size() > 0) { output.mkdir(); }
        try
        {
            NativeFile.link(binDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/bin", 0);
            NativeFile.link(auditDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/audit", 0);
            NativeFile.link(controlDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/control", 0);
            NativeFile.link(logDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/log", 0);
            NativeFile.link(storageDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/storage", 0);
            // The status link points at the shared status root of the factory, not at a directory
            // of this node.
            NativeFile.link(nodeDirectoryFactory.getStatusRoot().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/status", 0);
            NativeFile.link(discardedDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/discarded", 0);
            NativeFile.link(reprocessDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/reprocess", 0);
            NativeFile.link(tempDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/temp", 0);
            NativeFile.link(rejectedDir.getDir().getAbsolutePath(), symlinkDir.getAbsolutePath() + "/rejected", 0);

            for (int i = 0; i < inDirs.size(); i++)
            {
                File inDir = inDirs.get(i);
                // Links are named after the last path element of each target, so two targets with
                // the same name would collide in one folder.
                String link = input.getAbsolutePath() + "/" + inDir.getName();
                logger.finer("Creating symbolic in -link: " + link + " --> " + inDir.getAbsolutePath());
                NativeFile.link(inDir.getAbsolutePath(), link, 0);
            }

            for (int i = 0; i < outDirs.size(); i++)
            {
                File outDir = outDirs.get(i);
                String link = output.getAbsolutePath() + "/" + outDir.getName();
                logger.finer("Creating symbolic out -link: " + link + " --> " + outDir.getAbsolutePath());
                NativeFile.link(outDir.getAbsolutePath(), link, 0);
            }
        }
        catch (InvalidFileName e)
        {
            throw new NodeException(new ELMessage("NODEMANAGER02028", nodeName, e.getMessage()));
        }
    }
}
