package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains mapping of Data directory names and paths.
 */
@ExcludeObfuscate
public class DataDirectoryFactory {

    private HostDirectoryConfig hostDirectoryConfig;    

    /** Map data directory names and paths. */
    private Map<String, File> dataRootsByName = new HashMap<String, File>();
    
    /** Keep data directory names in a list in order to be able to get 
     * directory names for indexes. */
    private List<String> dataRoots = new ArrayList<String>();

    @ExcludeObfuscate
    public void setHostDirectoryConfig(
            HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
    }

    /**
     * Get data directory name for index.
     * @param index data root index
     * @return data directory name
     */
    public String getDataRootName(int index) {
        // The index wraps around the configured roots, e.g. index 5 with 3 roots gives the name at
        // position 2. Fails if init has not filled the list.
        return dataRoots.get(index % dataRoots.size());
    }

    /**
     * Get data directory path for name
     * @param name data directory name
     * @return path to data directory
     */
    public File getDataRoot(String name) {
        // Returns null for an unknown name; callers must check.
        return dataRootsByName.get(name);
    }
    
    /**
     * Delete the directory and its contents, for
     * all roots, for a given stream.
     */
    public void deleteDir(long streamId) {
        // The stream directory is named by the stream id under every root, matching the layout
        // built in DataDirs.
        for (File dir : dataRootsByName.values()) {
            File streamDir = new File(dir, String.valueOf(streamId));
            FileOperations.rmDir(streamDir);
        }
    }
    
    /**
     * Checks that directories for buffers
     * have been provided and that they exist.
     * @throws InitException if the configuration
     * is incorrect
     */
    @ExcludeObfuscate
    public void init() throws InitException {
        Map<String, String> dataRoots = hostDirectoryConfig.getDataRoots(); 
        // At least one data root is required; an empty configuration stops startup.
        if (dataRoots.isEmpty()) {
            throw new InitException(new ELMessage("NODEMANAGER02001"));
        }

        for (Iterator<Map.Entry<String, String>> iterator = 
                dataRoots.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            File root = new File(entry.getValue());
            try {
                // Each root must exist with usable permissions before it is registered; the first
                // failing root aborts init with its key in the message.
                FileOperations.dirPermissionCheck(root);
            } catch (FileException ex) {
                throw new InitException(new ELMessage(ex.getMsg(), 
                        "NODEMANAGER02002", key));
            }
            dataRootsByName.put(key, root);
            // The list order follows the map iteration order, which defines which root an index
            // selects.
            this.dataRoots.add(key);
        }
    }

}
