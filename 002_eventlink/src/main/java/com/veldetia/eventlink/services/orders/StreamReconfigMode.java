/*
 * Names three reconfiguration modes, each carrying a mode string equal to its own constant name.
 */
package com.veldetia.eventlink.services.orders;

public enum StreamReconfigMode {
    FORCE("FORCE"), FLUSH("FLUSH"), NONODES("NONODES");
    
    private String mode;
    
    StreamReconfigMode(String mode) {
        this.mode = mode;
    }
    
    public String getMode(){
        return mode;
    }
}
