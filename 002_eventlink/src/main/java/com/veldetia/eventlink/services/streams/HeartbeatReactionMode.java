/*
 * Maps the heartbeat reaction codes "0" and "1" to GIVE_WARNING and KILL_AND_RESTART. fromString
 * returns null for any other value, such as "2" or null.
 */
package com.veldetia.eventlink.services.streams;

public enum HeartbeatReactionMode {
    GIVE_WARNING("0"),KILL_AND_RESTART("1");
    
    private String mode;
    private HeartbeatReactionMode(String mode) {
        this.mode = mode;
    }
    public String getMode() {
        return mode;
    }
    
    public static HeartbeatReactionMode fromString(String val) {
        for (HeartbeatReactionMode reactionMode : values()) {
            if (reactionMode.getMode().equalsIgnoreCase(val)) {
                return reactionMode;
            }
        }
        return null;
    }

}
