/*
 * Tracks the free and used space of one configured directory across repeated polls and turns low
 * free space into an on/off alarm with hysteresis. The constructor fixes the byte thresholds from
 * the configured value. Each monitor call re-reads the disk and updates the values and flags.
 * hasChanged and hasAlarmChanged each report their flag once and then clear it, and toVO snapshots
 * the current values for storage.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsage;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsageException;
import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceId;
import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;

import java.util.Date;

public class RootDir {
	
    private String type;
    private String path;
    private String host;
    private long threshold; // in bytes
    private long thresholdUp; // in bytes
    private long free; // in bytes
    private long used; // in bytes
    private long capacity;
    private boolean changed;
    private boolean alarmOn;
    private boolean alarmChanged;

    public RootDir(HostDirectoryVO dir)  {
    	type = dir.getId().getType();
        path = dir.getPath();
        host = dir.getId().getHost();
        if (dir.getThreshold() == null) {
        	threshold = 0l;
        }
        else {
        	// The configured value is multiplied by 1024, so a setting of 500 becomes 512,000
        	// bytes; a null setting leaves the threshold at zero.
        	threshold = (dir.getThreshold()) * 1024l;
        }
        // The alarm clears only above 120% of the threshold: with a threshold of 512,000, it turns
        // off once free space exceeds 614,400, so values hovering near the threshold do not toggle
        // it.
        thresholdUp = (long)(threshold * 1.2);
        free = 0l;
        changed = false;
        alarmOn = false;
        alarmChanged = false;
    }

    public String getType() {
    	return type;
    }

    public long getThreshold() {
    	return threshold;
    }
    
    public void monitor() {
    	// Both start at -1, so a failed read is recorded as -1. That differs from the initial
    	// zero, marks the directory changed, and is below any threshold of zero or more, so it
    	// also raises the alarm.
    	long newFree = -1;
    	long newUsed = -1;    	
        try
        {
            DiskUsage diskUsage = new DiskUsage(path);
            newFree = diskUsage.getUsableSpace();
            newUsed = diskUsage.getUsedSpace();
            capacity = diskUsage.getCapacity();            
        }
        catch (DiskUsageException e)
        {
            // disk usage unavailable, values stay at -1
        }
        // The alarm is re-evaluated only when free space moves; a change in capacity alone never
        // sets changed.
        if (newFree != free)
        {
        	free = newFree;
            changed = true;
            if (free < threshold && !alarmOn) {
            	alarmOn = true;
            	alarmChanged = true;
            }
            else if (free > thresholdUp && alarmOn) {
            	alarmOn = false;
            	alarmChanged = true;
            }
        }
        if (newUsed != used)
        {
        	used = newUsed;
            changed = true;
        }
    }
    
    /**
     * Read-and-clear: returns true once for any number of changes, then false until monitor sees a
     * new difference.
     */
    public boolean hasChanged() {
    	if (changed) {
    		changed = false;
    		return true;
    	}
    	return false;
    }
    
    public boolean hasAlarmChanged() {
    	if (alarmChanged) {
    		alarmChanged = false;
    		return true;
    	}
    	return false;
    }
    
    public boolean isAlarmOn() {
    	return alarmOn;
    }
    
    /**
     * RootMonitor overwrites the host and timestamp set here with its own host and a time shared
     * by the whole pass.
     */
    public DirectoryDiskspaceVO toVO() {
    	
        DirectoryDiskspaceVO vo = new DirectoryDiskspaceVO();
        DirectoryDiskspaceId voID = new DirectoryDiskspaceId();
        voID.setHost(host);
        DBDate time = new DBDate(new Date());
        voID.setTimeGMT(time.getGMT());
        voID.setType(type);
        vo.setId(voID);
        vo.setFreeSpace(free);
        vo.setUsedSpace(used);
        vo.setCapacity(capacity);
        return vo;
    }
    
    @Override
    public String toString() {
    	return type;
    }
}
