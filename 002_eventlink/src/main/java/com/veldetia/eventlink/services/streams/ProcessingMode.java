/*
 * Two processing modes, each bound to a string code, with a lookup from that code.
 */
package com.veldetia.eventlink.services.streams;

public enum ProcessingMode {

    NORMAL("0"), SYNCHRONIZED("1");
    
    private String mode;
    
    private ProcessingMode(String mode) {
        this.mode = mode;
    }
    
    public String getMode() {
        return mode;
    }
    
    /**
     * Scans the constants, matching the code case-insensitively. Example: "1" returns
     * SYNCHRONIZED, while "2" or null matches nothing and returns null.
     */
    public static ProcessingMode fromString(String val) {
        for (ProcessingMode mode : ProcessingMode.values()) {
            if (mode.getMode().equalsIgnoreCase(val)) {
                return mode;
            }
        }
        
        return null;
    }
}
