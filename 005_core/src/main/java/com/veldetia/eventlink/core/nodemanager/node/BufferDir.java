/*
 * Tracks one link copy's buffer directory, written by one node: its file count, record count, byte
 * size, and newest and oldest modification times. monitor rescans the directory and its
 * subdirectories one level deep, backs off in proportion to the number of entries, and updates the
 * reported totals only when one of them differs. toDB reports the last accepted totals.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.nodemanager.misc.BufferFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.logging.Logger;

/**
 * The buffer directory class.
 * 
 */
public class BufferDir extends NodeDir {

	private int copyNumber;
	
	private long writingNodeID;
	
    protected int fileCount;
    protected int newFileCount;
    
    private long nextRead;
    
	private long newestFile;
	private long oldestFile;
	private long newNewestFile;
	private long newOldestFile;
	
	private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.nodemanager.node");
	
	/**
	 * Back-off per listed entry and its upper bound, in milliseconds, shared by all instances.
	 */
	private static long fileHandleDelay = 100;
	private static long maxWaitTime = 300000;
	
	/**
	 * The buffer directory constructor
	 * 
	 * @param dir	Directory where to read files.
	 * @param name	Buffer name.
	 * @param copyNumber	Link copy number
	 * @param writingNodeID	ID of the node writing to the buffer
	 * @param streamID	Stream ID
	 * @param type	Directory type
	 */
	public BufferDir(File dir, String name, int copyNumber,
                    long writingNodeID, long streamID, int type) {
		
		super(dir, name, streamID, type);
		this.nextRead = 0;
		this.copyNumber = copyNumber;
		this.writingNodeID = writingNodeID;
		
	}

	/**
	 * Monitors the directory.
	 */
	@Override
	public synchronized void monitor() {

		// Throttles scans: calls made before nextRead do nothing.
		if (nextRead > System.currentTimeMillis()) {
			return;
		}
		
		// The new* accumulators are filled by analyseFile during this scan and compared with the
		// stored totals afterwards.
		newBytes = 0;
		newRecords = 0;
		newFileCount = 0;
		newNewestFile = 0;
		newOldestFile = 0;
		
		FileFilter filter = new BufferFileFilter();
		File[] files = dir.listFiles(filter);

        // listFiles returns null when the directory is missing or unreadable. nextRead is left
        // unchanged, so the next call retries immediately.
        if (files == null) {
            running = false;
            logger.warning("No files in the file list");
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // It's a subdirectory, let's proceed it
                File[] subFiles = files[i].listFiles(filter);
                // An unreadable subdirectory yields null here and is skipped.
                for (int j = 0; subFiles != null && j < subFiles.length; j++) {
                    // Subdirectories of subdirectories are ignored.
                    if (!subFiles[j].isDirectory()) {
                        analyseFile(subFiles[j]);
                    }
                }
            } else {
                analyseFile(files[i]);
            }
        }
		
		// Counts only top-level entries, subdirectories included. For example, 50 entries give
		// 5000 ms, and 4000 entries give 400000 ms, capped to 300000.
		long delay = (long) files.length * fileHandleDelay;
		
		delay = delay > maxWaitTime ? maxWaitTime : delay;
		
		this.nextRead = System.currentTimeMillis() + delay;
		
		// A directory that holds only subdirectories is not empty, even when they contain no
		// files.
		empty = files.length == 0;
		// changed is only ever set to true here, never cleared.
		if (this.bytes != this.newBytes || this.records != this.newRecords
			|| this.fileCount != this.newFileCount
			|| this.newestFile != this.newNewestFile
			|| this.oldestFile != this.newOldestFile) {
			
			changed = true;
			
			bytes = newBytes;
			records = newRecords;
			fileCount = newFileCount;
			newestFile = newNewestFile;
			oldestFile = newOldestFile;
		}
		
	}
	
	private void analyseFile(File file) {
		// The record count comes from the last underscore-separated part of the name: "buf_3_250"
		// adds 250 records. A non-empty file whose last part is not a number throws before
		// newFileCount++, so it is left out entirely. Zero-length files are counted and dated but
		// add no records or bytes.
		String[] parts = file.getName().split("_");
        try {
        	long fileLength = file.length();
        	if (fileLength > 0) {
            	long value = Long.parseLong(parts[parts.length - 1]);
                newRecords += value;
                newBytes += fileLength;
        	}
      	
       	newFileCount++;
        	long lastModified = file.lastModified();
        	if (lastModified > newNewestFile) {
        		newNewestFile = lastModified;
        	}
        	// A zero newOldestFile means no file has been seen yet in this scan.
        	if (lastModified < newOldestFile || newOldestFile == 0) {
        		newOldestFile = lastModified;
        	}
        } catch (Exception ignore) { }
	}

	/**
	 * DBStruct conversion.
	 */
	@Override
	public DBStruct toDB() {
		
        DBStruct stat = super.toDB();
        
        stat.setLong("StreamID", id);
        stat.setInt("Files", fileCount);

        stat.setString("LinkName", name);
        stat.setInt("LinkCopyNumber", copyNumber);
        stat.setLong("WritingNodeID", writingNodeID);
        
        // A zero time means no file was seen, so it is stored as null.
        stat.setDBDate("NewestFile", newestFile > 0 ? new DBDate(new Date(newestFile)) : null);
        stat.setDBDate("OldestFile", oldestFile > 0 ? new DBDate(new Date(oldestFile)) : null);
        
        return stat;
	}

    @Override
    public boolean equals(Object o) {
        // Equality requires the same stream id, writing node, copy number and name.
        if (!(o instanceof BufferDir)) return false;
        BufferDir b = (BufferDir) o;
        if (this.id != b.id) return false;
        if (this.writingNodeID != b.writingNodeID) return false;
    		if (this.copyNumber != b.copyNumber) return false;
        return name.equals(b.name);
    }
}
