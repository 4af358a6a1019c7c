package com.veldetia.eventlink.core.common.dblib;

import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Stores time data used in the system.
 * Data is stored as java timestamps.
 * Following time members are hadled:
 * - GMT time
 * - local time
 * - system time
 */
public class DBDate {
    
    // always GMT
    private Timestamp timeGMT;
    
    // local for the host processing
    private Timestamp timeLocal;
    /**
     * Holds milliseconds during construction and minutes afterwards.
     */
    private int timeLocalTZ;
    
    // from system configuration
    private Timestamp timeSystem;
    private int timeSystemTZ;
    
    /**
     * Both zones stay GMT until setTimeZones is called, so every offset is zero by default.
     */
    private static TimeZone systemTZ = TimeZone.getTimeZone("GMT");
    private static TimeZone hostTZ = TimeZone.getTimeZone("GMT");;
    
    /**
     * Shared static calendars are not thread-safe; the offset methods lock on them while in use.
     */
    private static GregorianCalendar systemCalendar = new GregorianCalendar();
    private static GregorianCalendar hostCalendar= new GregorianCalendar();
    
    
    /**
     * Sets system and host time zones.
     * The host time zone is taken from the default time zone.
     * @param systemTZID system time zone name
     */
    public static void setTimeZones(String systemTZID) {
        systemTZ = TimeZone.getTimeZone(systemTZID);
        // The host zone is read from the JVM default at this call; later default changes are not
        // picked up.
        hostTZ = TimeZone.getDefault();

        // setTimeZone runs without the lock the offset methods take on these calendars.
        systemCalendar.setTimeZone(systemTZ);
        hostCalendar.setTimeZone(hostTZ);
    }

    
    
    /**
     * Gets host node time zone offset from GMT.
     * @return time zone offset in minutes
     */
  	public static int getLocalTimeZone() {
  		// Uses only the raw zone offset, without DST, for the calendar's last set time; e.g.
  		// 7200000 ms gives 120.
  		return hostCalendar.get(java.util.Calendar.ZONE_OFFSET) / 60000;
  	}
  	

  	/**
     * Constructor.
     * Calculates time data for a given local time.
     * @param gmt initial local time to construct timestamps 
     *          
     */
	public DBDate(Date gmt) {
		timeLocalTZ = getHostOffset(gmt);
		timeSystemTZ = getSystemOffset(gmt);		
		
		timeLocal = new Timestamp(gmt.getTime());				
		// Shifts the local time by the zone difference; e.g. host +2h and system +3h add 3600000
		// ms.
		timeSystem = new Timestamp(timeSystemTZ - timeLocalTZ + gmt.getTime());
		// E.g. host offset +7200000 ms turns 12:00 local into 10:00 GMT.
		timeGMT = new Timestamp(gmt.getTime() - timeLocalTZ);
		
		// Converted to minutes only after all timestamps are built, since they need millisecond
		// offsets.
		timeLocalTZ = timeLocalTZ / 60000;
		timeSystemTZ = timeSystemTZ / 60000;
	}
    

	/**
     * Gets GMT time.
     * @return GMT time as timestamp.
     */
    public Timestamp getGMT(){
    	return timeGMT;
    }

    
    /**
     * Gets local hosts time.
     * @return local time as timestamp.
     */
    public Timestamp getLocal(){
    	return timeLocal;
    }
    
    
    /**
     * Gets time according to the system configuration.
     * @return system time as timestamp.
     */
    public Timestamp getSystem(){
    	return timeSystem;
    }

    
    /**
     * Gets local hosts time zone offset from GMT.
     * @return time zone offset in minutes
     */
    public int getLocalTZ(){
    	return timeLocalTZ;
    }

    
    /**
     * Gets system time zone offset from GMT.
     * @return time zone offset in minutes
     */
    public int getSystemTZ(){
    	return timeSystemTZ;
    }

    
    /**
     * Compares DBDate compatible objects with an object
     * based on GMT timestamps.
     * @param o object to compare with
     * @return true in case of equality, false otherwise
     */
    public boolean equals(Object o) {
    	// Only the GMT instant is compared, so local and system values do not affect equality.
    	if (!(o instanceof DBDate)) return false;
    	DBDate other = (DBDate) o;
    	return timeGMT.getTime() == other.timeGMT.getTime();
    }


    /**
     * Gets hash code based on the GMT timestamp, consistent with equals.
     * @return hash code
     */
    public int hashCode() {
    	long t = timeGMT.getTime();
    	return (int) (t ^ (t >>> 32));
    }


    /**
     * Gets time zone offset for a given system.
     * @param date to get time zone offset for
     * @return time zone offset in milliseconds
     */
  	private static int getSystemOffset(Date date) {
  		synchronized(systemCalendar) {
  	  		systemCalendar.setTime(date);
  	  		// Zone plus DST offset gives the full offset in force at the given date.
  	  		int result = systemCalendar.get(java.util.Calendar.ZONE_OFFSET);
  	  		result += systemCalendar.get(java.util.Calendar.DST_OFFSET);
      		
  	  		return result;
  		}
  	}	


    /**
     * Gets time zone offset for the host where the code is being run.
     * @param date to get time zone offset for
     * @return time zone offset in milliseconds
     */
  	private static int getHostOffset(Date date) {
  		synchronized(hostCalendar) {
  			hostCalendar.setTime(date);
  	  		int result = hostCalendar.get(java.util.Calendar.ZONE_OFFSET);
  	  		result += hostCalendar.get(java.util.Calendar.DST_OFFSET);
  	  		
  		return result;
  		}
  	}	
}
