/*
 * Resolves the offline and storage roots from the host directory configuration, checks the offline
 * root's permissions, and at init tidies files left by an earlier run. getOffline then builds
 * subclass-provided Offline instances with those paths. setHostDirectoryConfig and setListFileName
 * must be called before init, and init before getOffline; otherwise the fields passed on are null.
 */
package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

@ExcludeObfuscate
public abstract class OfflineFactory
{
    private File             offlineRootDir;
    private File             storageRootDir;
    private File             listFile;
    private String           listFileName;
    private HostDirectoryConfig   hostDirectoryConfig;
    private Logger           logger = Logger.getLogger(getClass().getName());
    
    /**
     * Each call builds a new instance; services are left for createOffline to set.
     */
    public Offline getOffline()
    {
        Offline offline = createOffline();
        offline.setListFile(listFile);
        offline.setOfflineRoot(offlineRootDir);
        offline.setStorageRoot(storageRootDir);
        
        return offline;
    }

    
    @ExcludeObfuscate
    public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
    }
    
    
    @ExcludeObfuscate
    public void setListFileName(String name)
    {
        this.listFileName = name;
    }
    
    
    @ExcludeObfuscate
    public void init() throws InitException 
    {
        logger.info("Initialising offline storage");
        
        // Create file parents
        offlineRootDir = new File(hostDirectoryConfig.getOfflineRoot());
        storageRootDir = new File(hostDirectoryConfig.getStorageRoot());
        
        // Create listfile
        listFile = new File(offlineRootDir, listFileName);
        
        // offline root check
        if(offlineRootDir==null) 
        {
            throw new InitException( new ELMessage( "NODEMANAGER10008" ) ) ;
        }
        
        try 
        {
            // A failing check is rethrown with NODEMANAGER10009 and skips the cleanup.
            FileOperations.dirPermissionCheck(offlineRootDir);
        } 
        catch(FileException e)
        {
            throw new InitException( new ELMessage( e.getMsg(), "NODEMANAGER10009") ) ;
        }
        
        // Runs after the permission check so cleanup reads the list files only from a root that
        // passed the check.
        cleanOfflinedFiles();
    }

    
    @ExcludeObfuscate
    protected abstract Offline createOffline();
    

    // Read given list (given filename) and restore files
    private void cleanOfflinedFiles() throws InitException
    {
        logger.info("Cleaning offlined files");
        
        String path;
        
        if (listFile.exists())
        {
            try 
            {           
                BufferedReader in = new BufferedReader(new FileReader(listFile));
                
                while ((path = in.readLine()) != null)
                {
                    File locked = new File(storageRootDir, path);
                    
                    if (locked.exists())
                    {
                        String name = locked.getAbsolutePath();
                        // Cuts at the last underscore and appends _notlocked, so abc_x becomes
                        // abc_notlocked; the rename result is ignored.
                        name = name.substring(0, name.lastIndexOf("_"));
                        name = name + "_notlocked";
                        
                        File newFile = new File(name);
                        locked.renameTo(newFile);
                    }
                }
            }
            catch (FileNotFoundException fnfe) 
            {
                throw new InitException(new ELMessage("NODEMANAGER10010", fnfe.toString())); 
            }
            catch (IOException ioe) 
            {
                throw new InitException(new ELMessage("NODEMANAGER10010", ioe.toString())); 
            }
            
            listFile.delete();
        }
        else
        {
            File readyFile = new File(listFile.getAbsolutePath() + ".ready");
            
            if (readyFile.exists())
            {
                try 
                {           
                    BufferedReader in = new BufferedReader(new FileReader(readyFile));
                    
                    while ((path = in.readLine()) != null)
                    {
                        File file = new File(storageRootDir, path);
                        
                        // Relative paths from the .ready file are removed from the storage root;
                        // failed deletes are ignored.
                        file.delete();
                    }
                }
                catch (FileNotFoundException fnfe) 
                {
                    throw new InitException(new ELMessage("NODEMANAGER10010", fnfe.toString())); 
                }
                catch (IOException ioe) 
                {
                    throw new InitException(new ELMessage("NODEMANAGER10010", ioe.toString())); 
                }
                
                readyFile.delete();
            }
        }
    }
}
