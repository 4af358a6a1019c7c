/*
 * Measures a path's file system once, when it is constructed, and keeps the results in kilobytes;
 * the getters return that snapshot without measuring again. The constructor rejects a blank or
 * nonexistent path with DiskUsageException.
 */
package com.veldetia.eventlink.core.nodemanager.misc;

import java.io.File;

public class DiskUsage {
    private long usedSpace;
    private long capacity;
    private long usableSpace;
    private File diskDir;

    public DiskUsage(String path)  throws DiskUsageException
    {
		if (path == null || path.trim().length() == 0)
	    	throw new DiskUsageException("Invalid disk partition name: "+
                                     path);

		this.diskDir = new File(path);
		if (!this.diskDir.exists())
	    	throw new DiskUsageException("Partition "+
					     path+
					     " does not exist.");

		this.calculate();
    }
    
    private void calculate() {
    	long usable = this.diskDir.getUsableSpace();
    	long capacityBytes = this.diskDir.getTotalSpace();
    	long freeSpace = this.diskDir.getFreeSpace();
    	
    	// Used space is total minus free, not total minus usable, so it also counts space reserved
    	// from this process.
    	long used = capacityBytes - freeSpace;
    	
    	// Integer division truncates: for example, 1,500,000 bytes becomes 1464 KB.
    	this.usableSpace = usable / 1024;
    	this.capacity = capacityBytes / 1024;
    	this.usedSpace = used / 1024;
    }

    
    public long getUsedSpace()
    {
		return this.usedSpace;
    }
    
    
    public long getCapacity()
    {
		return this.capacity;
    }
    
    
    public long getUsableSpace()
    {
		return this.usableSpace;
    }
}
