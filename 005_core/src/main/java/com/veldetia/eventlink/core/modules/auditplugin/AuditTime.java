/*
 * Holds one moment as three Date readings (local, GMT and system), set once at construction;
 * AuditEntry.generateKey uses the system reading to place an entry in a time slot.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import java.util.Date;

public class AuditTime
{
	private Date localTime;
	private Date gmtTime;
	private Date systemTime;
	
	public AuditTime(Date localTime, Date gmtTime, Date systemTime)
	{
		this.localTime = localTime;
		this.gmtTime = gmtTime;
		this.systemTime = systemTime;
	}
	
	public Date getGMTTime()
	{
		return(gmtTime);
	}
	
	public Date getSystemTime()
	{
		return systemTime;
	}
	
    public Date getLocalTime()
    {
        return localTime;
    }
}
