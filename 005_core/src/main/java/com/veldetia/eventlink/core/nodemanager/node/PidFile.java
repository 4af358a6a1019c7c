/*
 * Reads a process id from the first line of a pid file, retrying briefly while that line does not
 * yet parse as a number, and can also delete the file or report its absolute path. The process
 * name given at construction is used only in log messages.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.logging.Logger;

public class PidFile
{
    private Logger logger;
    private File pidFile;
    private String name;
    /**
     * Pause in milliseconds between read attempts; the tenth failure throws before sleeping, so
     * there are at most nine pauses, 450 ms in all.
     */
    private static final long READ_SLEEP = 50;

    public PidFile(String processName, File pidFile)
    {
        logger = Logger.getLogger(getClass().getName());
        name = processName;
        this.pidFile = pidFile;
    }

    public int readPid() throws NodeException
    {
        int tries = 0;
        while (true)
        {
            try
            {
                tries++;
                BufferedReader reader = new BufferedReader(new FileReader(pidFile));
                String line = reader.readLine();
                reader.close();
                // An empty file yields a null line, so trim throws; that case and a non-numeric
                // line both go to the general catch below and are retried.
                int pid = Integer.parseInt(line.trim());
                logger.fine("Read pid for node " + name + ": " + pid);
                return pid;
            }
            catch (FileNotFoundException e)
            {
                // A missing file is not retried: the NodeException is thrown on the first attempt.
                logger.finer("Could not read pid; reason: " + e);
                throw new NodeException(new ELMessage("NODEMANAGER02022", e.getMessage()));
            }
            catch (Exception e)
            {
                // The file may still be being written; retry a few times
                logger.finer("Could not read pid; reason: " + e + ". Tried " + tries + " times.");
                // tries is incremented before each read, so this is true on the tenth failed
                // attempt.
                if (tries == 10)
                {
                    throw new NodeException(new ELMessage("NODEMANAGER02022", e.getMessage()));
                }
                try
                {
                    Thread.sleep(READ_SLEEP);
                }
                catch (InterruptedException ign)
                {
                }
            }
        }
    }

    public void delete()
    {
        pidFile.delete();
    }

    public String getAbsolutePath()
    {
        return pidFile.getAbsolutePath();
    }

    @Override
    public String toString()
    {
        return pidFile.getAbsolutePath();
    }
}
