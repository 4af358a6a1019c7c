/*
 * Lists five execution priorities. fromString matches a constant name without regard to case, so
 * "high" gives HIGH; any other value gives null.
 */
package com.veldetia.eventlink.services.streams;

public enum ExecutionPriority {
    VERY_HIGH,HIGH,NORMAL,LOW,VERY_LOW;
    
    public static ExecutionPriority fromString(String val) {
        for (ExecutionPriority priority : values()) {
            if (priority.name().equalsIgnoreCase(val)) {
                return priority;
            }
        }
	return null;	
    }
}
