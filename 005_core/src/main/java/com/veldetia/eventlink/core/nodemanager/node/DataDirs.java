package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.File;

/**
 * Data directory for execution directory nodes. 
 * Stores the root and the sub directory object 
 * for the node. The root can be given as an index
 * or as a name. 
 */
@ExcludeObfuscate
public class DataDirs {
    private File root;
    private String rootName;
    private int rootIndex;
    private NodeDir directory;
    private long streamID;
    private String linkName;
    private int copyNumber;
    private long writingNodeID;
    private DataDirectoryFactory dataDirectoryFactory;
    
    public void setStreamID(long streamID) {
        this.streamID = streamID;
    }
    
    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }
    
    public void setLinkCopyNumber(int linkCopyNumber) {
        this.copyNumber = linkCopyNumber;
    }
    
    public void setWritingNodeID(long writingNodeID) {
        this.writingNodeID = writingNodeID;
    }
    
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }
    
    public void setRootIndex(int index) {
        this.rootIndex = index;
    }
    
    @ExcludeObfuscate
    public void setDataDirectoryFactory(
            DataDirectoryFactory dataDirectoryFactory) {
        this.dataDirectoryFactory = dataDirectoryFactory;
    }

    /**
     * Find the root name given the index or find
     * the root, if the name is given. The root is
     * used to locate the node's directory.
     */
    public void init() throws DirectoryException {
        // An explicit root name wins over the index; the index is used only when no name was set.
        if (rootName == null) {
            rootName = dataDirectoryFactory.getDataRootName(rootIndex);
        }
        root = dataDirectoryFactory.getDataRoot(rootName);
        if (root == null) {
            throw new DirectoryException(new ELMessage("NODEMANAGER02026", rootName));
        }
        // Layout is root/streamID/linkName_copyNumber_writingNodeID, e.g. root/42/L_1_7.
        File streamDir = new File(root, streamID + "");
        String linkData = linkName + "_" + copyNumber + "_" + writingNodeID;
        // All setters must be called before init, since the path is fixed here.
        directory = new BufferDir(new File(streamDir, linkData), linkName, copyNumber, 
                                                    writingNodeID, streamID, 0);
    }
    
    /**
     * Create the data directory for the current node.
     */
    public void createDir() {
        // init must have run first, otherwise directory is null.
        directory.getDir().mkdirs();
    }
    
    public NodeDir getNodeDir() {
        return directory;
    }
    
    public String getRootName() {
        return rootName;
    }
    
    public File getDir() {
        // Returns null rather than failing when init has not run.
        if (directory == null) {
            return null;
        }
        return directory.getDir();
    }
}
