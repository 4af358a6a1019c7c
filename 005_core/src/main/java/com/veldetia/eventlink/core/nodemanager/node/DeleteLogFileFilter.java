package com.veldetia.eventlink.core.nodemanager.node;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for deleting old log files in the log directory
 */
public class DeleteLogFileFilter implements FileFilter {
    private long olderThan;
    
    public DeleteLogFileFilter(long olderThan) {
        this.olderThan = olderThan;
    }
    
    public boolean accept(File file) {
        // Only ".log" files strictly older than the given millisecond time are accepted.
        return (file.getName().endsWith(".log") && (file.lastModified() < olderThan));
    }
}
