package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.FileOperations;

import java.io.File;
import java.util.logging.Logger;

/**
* Class that extends the NodeDir class with disk usage monitoring.
*/
public class StorageDir extends NodeDir
{
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
    * Default constructor
    * @param dir the directory represented
    * @param name the name of the directory (rejected dirs have the name of their storage, all others are empty)
    * @param id the id of the node
    * @param type the directory type
    */
    public StorageDir(File dir,String name, long id, int type)
    {
        // For type, initControlDirs and initStorageDirs pass the codes 1 to 11, one per directory
        // kind; 1 is used for each rejected storage subdirectory.
        super(dir,name,id,type);
    }

    /**
     * Monitors this directory. Checks if the directory still exists, and if so, checks the byte count.
     */
    public void monitor()
    {
        // A missing directory stops monitoring by setting running to false. The byte count and the
        // changed flag keep their earlier values.
        if (!dir.exists())
        {
            running = false;
            logger.warning("Unable to monitor directory "+dir.getAbsolutePath()+", no such directory.");
            return;
        }
        newBytes = FileOperations.getDu(dir);
        empty = newBytes == 0;

        // changed is only ever set here, never cleared; it stays set until code elsewhere resets
        // it.
        if (bytes != newBytes)
        {
            changed = true;
            bytes = newBytes;
        }
    }

    /**
     * Returns the STAT datastructure.
     * @return the DB structure.
     */
    public DBStruct toDB()
    {
        DBStruct stat = super.toDB();
        // Adds NodeID to the record that NodeDir builds.
        stat.setLong("NodeID", id);
        return stat;
    }
}
