/*
 * Holds one rejected file with its stream, node, storage and slot, and unlocks it by renaming.
 */
package com.veldetia.eventlink.core.nodemanager.storage;

import java.io.File;
import java.util.Date;

public class OfflineFile
{
    private File file;
    private String slot;
    private String storage;
    private String streamID;
    private String nodeID;
    
    public OfflineFile(String streamID, String nodeID, String storage, String slot, File file)
    {
        this.streamID = streamID;
        this.nodeID = nodeID;
        this.storage = storage;
        this.slot = slot;
        this.file = file;
    }
    
    // Unlock a file
    public void unlock()
    {
        String name = file.getAbsolutePath();
        
        try
        {
            name = name.substring(0,name.lastIndexOf("_"));
            
            File newFile = new File(name);
            file.renameTo(newFile);
            
            file = newFile;
            
            File slotDirectory  = newFile.getParentFile();
            File storageDirectory = slotDirectory.getParentFile();
            
            slotDirectory.setLastModified((new Date()).getTime());
            storageDirectory.setLastModified((new Date()).getTime());
        }
        catch (Exception e)
        {
            
        }
    }
    
    public File getFile()
    {
        return file;
    }
    
    public String getSlot()
    {
        return slot;
    }
    
    public String getStorage()
    {
        return storage;
    }
    
    public String getNodeID()
    {
        return nodeID;
    }
    
    public String getStreamID()
    {
        return streamID;
    }
}
