package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEngineTask;
import com.veldetia.cs.util.data.DataEventListener;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

@ExcludeObfuscate
public class TimesTenMonitorTask extends DataEngineTask implements SpringCompatibleDataEngineTask {

    /**
     * Default run interval is one minute (60 000 ms).
     */
    private long interval = 60*1000;

    /** Logger instance */
    private Logger logger = Logger.getLogger(this.getClass().getName());

    @Override
    public DataEngineTask getDataEngineTask() {
        return this;
    }    
    
    @Override
    public long getInterval() {
        return interval;
    }

    /**
     * Sets the interval of execution
     * @param ms interval length on milliseconds
     */
    @ExcludeObfuscate
    public void setInterval(long ms) {
        this.interval = ms;
    }

    @ExcludeObfuscate
    public void setListeners(List<DataEventListener> listeners) {
        // Every listener in the list is registered, and a null list throws here.
        for (DataEventListener listener : listeners) {
            this.addListener(listener);
        }
    }

    /**
     * Execute TimesTen monitoring process, analyze the output and construct a DBStruct from it
     */
    public Object getData() {
        
        DBStruct struct = new DBStruct();
        Process p = null;
        BufferedReader br = null;

        try {
            
            String[] cmd = {
                "sh",
                "-c",
                "timesTenStatus.ksh"
            };

            logger.fine("About to exec '" + cmd[2].toString() + "'");

            p = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Reads the script's output to its end, so a long output cannot fill the pipe and
            // block the script. A parse or I/O failure stops the loop and returns whatever
            // datastores were added so far.
            String line;
            while ((line = br.readLine()) != null) {

                DBStruct dataStore = new DBStruct();
                String[] splitted = line.split("\\s");
                // Each output line is split on single whitespace characters: field 0 is the
                // storage name, field 2 the capacity and field 3 the used amount. Commas in the
                // capacity become spaces and are then trimmed, so only a trailing comma is
                // tolerated; "1024," parses as 1024.
                long capacity = Long.parseLong(splitted[2].replace(',',' ').trim());
                dataStore.setString("storage", splitted[0]);
                dataStore.setLong("capacity", capacity);
                dataStore.setLong("used", Long.parseLong(splitted[3]));
                // Free space is derived, not read: capacity 1024 with used 300 gives free 724.
                dataStore.setLong("free", capacity - Long.parseLong(splitted[3]));
                dataStore.setDBDate("date", new DBDate(new Date()));
                struct.addStruct("datastores", dataStore);

            }
            p.waitFor();
            
        } catch (Exception e) {
            logger.warning("Error occurred while running TimesTen monitoring process/analysing the output: " + e);
        } finally {
            // Closes the reader and destroys the process even when parsing fails, so no child
            // process is left behind.
            if (br != null) try { br.close(); } catch (IOException ignore) {}
            if (p != null) p.destroy();
        }

        return struct;
        
    }
    
}
