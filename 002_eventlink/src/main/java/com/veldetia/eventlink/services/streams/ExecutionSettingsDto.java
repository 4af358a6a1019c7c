/*
 * Holds execution settings with fixed defaults: NORMAL priority, NONE for all three diagnostic
 * levels, GIVE_WARNING on heartbeat, and a buffer threshold of 0. The settings can be set through
 * typed setters, or one name/value string pair at a time through setValue. setValue matches each
 * name against the keys in ExecutionSettingsConstant and converts the value with the matching
 * enum's fromString or with Long.parseLong.
 */
package com.veldetia.eventlink.services.streams;

public class ExecutionSettingsDto  {
    private ExecutionPriority executionPriority = ExecutionPriority.NORMAL;
    private DiagnosticLevel internalDiagnosticLevel = DiagnosticLevel.NONE;
    private DiagnosticLevel applicationDiagnosticLevel = DiagnosticLevel.NONE;
    private DiagnosticLevel libraryDiagnosticLevel = DiagnosticLevel.NONE;
    private HeartbeatReactionMode heartBeatReactionMode = HeartbeatReactionMode.GIVE_WARNING;
    private long nodeBufferThreshold=0;

    
    
    public ExecutionPriority getExecutionPriority() {
        return executionPriority;
    }
    public void setExecutionPriority(ExecutionPriority executionPriority) {
        this.executionPriority = executionPriority;
    }
    public DiagnosticLevel getInternalDiagnosticLevel() {
        return internalDiagnosticLevel;
    }
    public void setInternalDiagnosticLevel(DiagnosticLevel internalDiagnosticLevel) {
        this.internalDiagnosticLevel = internalDiagnosticLevel;
    }
    public DiagnosticLevel getApplicationDiagnosticLevel() {
        return applicationDiagnosticLevel;
    }
    public void setApplicationDiagnosticLevel(DiagnosticLevel applicationDiagnosticLevel) {
        this.applicationDiagnosticLevel = applicationDiagnosticLevel;
    }
    public DiagnosticLevel getLibraryDiagnosticLevel() {
        return libraryDiagnosticLevel;
    }
    public void setLibraryDiagnosticLevel(DiagnosticLevel libraryDiagnosticLevel) {
        this.libraryDiagnosticLevel = libraryDiagnosticLevel;
    }
    public HeartbeatReactionMode getHeartBeatReactionMode() {
        return heartBeatReactionMode;
    }
    public void setHeartBeatReactionMode(HeartbeatReactionMode heartBeatReactionMode) {
        this.heartBeatReactionMode = heartBeatReactionMode;
    }
    public long getNodeBufferThreshold() {
        return nodeBufferThreshold;
    }
    public void setNodeBufferThreshold(long nodeBufferThreshold) {
        this.nodeBufferThreshold = nodeBufferThreshold;
    }
    
    /**
     * Each name is checked against the four handled keys. A name that matches none of them, such
     * as "Schedule" or "CommitInterval", leaves the object unchanged. For enum settings, the
     * result of fromString is stored as is, so an unrecognized code stores null.
     */
    public void setValue(String name, String value) {
        if(ExecutionSettingsConstant.PRIORITY.equals(name)) {
            setExecutionPriority(ExecutionPriority.fromString(value));
        } 
        // A part marked "*" keeps the current level: starting from the defaults, "*,50,*" changes
        // only the application level to MEDIUM.
        if(ExecutionSettingsConstant.DIAGNOSTIC_LEVEL.equals(name)) {
            ExecutionSettingsConstant.DiagnosticLevelTriplet diag=ExecutionSettingsConstant.parseDiagnosticLevels(value);
            // Calling equals on the constant means a null part from the parser is compared without
            // a NullPointerException.
            if(!DiagnosticLevel.DEFAULT.equals(diag.internal)) {
                setInternalDiagnosticLevel(diag.internal);                
            }
            if(!DiagnosticLevel.DEFAULT.equals(diag.app)) {
                setApplicationDiagnosticLevel(diag.app);
            }
            if(!DiagnosticLevel.DEFAULT.equals(diag.lib)) {
                setLibraryDiagnosticLevel(diag.lib);
            }
        } 
        if(ExecutionSettingsConstant.HEARTBEAT_RESTART.equals(name)) {
            setHeartBeatReactionMode(HeartbeatReactionMode.fromString(value));
        } 
        if(ExecutionSettingsConstant.BUFFER_THRESHOLD.equals(name)) {
            // A non-numeric value such as "abc" throws NumberFormatException out of setValue,
            // leaving the threshold as it was.
            setNodeBufferThreshold(Long.parseLong(value));
        } 
    }
}
