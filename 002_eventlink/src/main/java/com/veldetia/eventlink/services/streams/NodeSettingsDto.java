/*
 * Holds the execution settings of one node, adding a commit interval and an instance count to the
 * inherited settings. It also keeps six flags, one for each inherited setting, that record whether
 * that value was taken from the stream. Values arrive in one of two ways.
 * setValueAndStreamDefaultFlag stores one value by name through the parent and updates the
 * matching flag. cloneFromStreamSettings copies all six stream settings into a new node and marks
 * every flag true. setAllStreamDefaultFlagsTo switches the six flags together.
 */
package com.veldetia.eventlink.services.streams;

/**
 * Execution settings of a node, with flags telling whether each value follows
 * the stream's settings value.
 */

public class NodeSettingsDto  extends ExecutionSettingsDto {
    /**
     * commitInterval starts at 0 and nodeInstances at 1, and neither has a stream-default flag.
     */
    private long commitInterval = 0;
    private long nodeInstances = 1;
    /**
     * All six flags start false, so a node built by the no-argument constructor reports no setting
     * as following the stream until a flag is set.
     */
    private boolean executionPriorityStreamDefault;
    private boolean heartBeatReactionModeStreamDefault;
    private boolean nodeBufferThresholdStreamDefault;
    private boolean internalDiagnosticLevelStreamDefault;
    private boolean applicationDiagnosticLevelStreamDefault;
    private boolean libraryDiagnosticLevelStreamDefault;
    
    public NodeSettingsDto() {
    	super();
    }
    public long getCommitInterval() {
        return commitInterval;
    }

    public void setCommitInterval(long commitInterval) {
        this.commitInterval = commitInterval;
    }

    public long getNodeInstances() {
        return nodeInstances;
    }

    public void setNodeInstances(long nodeInstances) {
        this.nodeInstances = nodeInstances;
    }

	public boolean isExecutionPriorityStreamDefault() {
		return executionPriorityStreamDefault;
	}
	public void setExecutionPriorityStreamDefault(boolean executionPriorityStreamDefault) {
		this.executionPriorityStreamDefault = executionPriorityStreamDefault;
	}
	public boolean isHeartBeatReactionModeStreamDefault() {
		return heartBeatReactionModeStreamDefault;
	}
	public void setHeartBeatReactionModeStreamDefault(boolean heartBeatReactionModeStreamDefault) {
		this.heartBeatReactionModeStreamDefault = heartBeatReactionModeStreamDefault;
	}
	public boolean isNodeBufferThresholdStreamDefault() {
		return nodeBufferThresholdStreamDefault;
	}
	public void setNodeBufferThresholdStreamDefault(boolean nodeBufferThresholdStreamDefault) {
		this.nodeBufferThresholdStreamDefault = nodeBufferThresholdStreamDefault;
	}
	public boolean isInternalDiagnosticLevelStreamDefault() {
		return internalDiagnosticLevelStreamDefault;
	}
	public void setInternalDiagnosticLevelStreamDefault(boolean internalDiagnosticLevelStreamDefault) {
		this.internalDiagnosticLevelStreamDefault = internalDiagnosticLevelStreamDefault;
	}
	public boolean isApplicationDiagnosticLevelStreamDefault() {
		return applicationDiagnosticLevelStreamDefault;
	}
	public void setApplicationDiagnosticLevelStreamDefault(boolean applicationDiagnosticLevelStreamDefault) {
		this.applicationDiagnosticLevelStreamDefault = applicationDiagnosticLevelStreamDefault;
	}
	public boolean isLibraryDiagnosticLevelStreamDefault() {
		return libraryDiagnosticLevelStreamDefault;
	}
	public void setLibraryDiagnosticLevelStreamDefault(boolean libraryDiagnosticLevelStreamDefault) {
		this.libraryDiagnosticLevelStreamDefault = libraryDiagnosticLevelStreamDefault;
	}
	
	/**
	 * The value is always handed to the parent's setValue first, and the flag is updated
	 * afterwards. Names are compared case-sensitively and at most one branch below matches; any
	 * other name is only stored and changes no flag.
	 */
	public void setValueAndStreamDefaultFlag(String name, String value, boolean streamDefault){
		super.setValue(name, value);
    	if ("Priority".equals(name)) {
    		executionPriorityStreamDefault = streamDefault;
        }
    	if ("DiagnosticLevel".equals(name)) {
    		// One DiagnosticLevel value carries three levels. Only a level that parses to
    		// something other than DiagnosticLevel.DEFAULT has its flag updated; a DEFAULT level
    		// keeps its earlier flag. Example: internal parses to DEFAULT while app and lib do
    		// not, so only the application and library flags take streamDefault.
    		ExecutionSettingsConstant.DiagnosticLevelTriplet diag = ExecutionSettingsConstant.parseDiagnosticLevels(value);
    		if(!DiagnosticLevel.DEFAULT.equals(diag.internal)) {
    			internalDiagnosticLevelStreamDefault = streamDefault;
            }
            if(!DiagnosticLevel.DEFAULT.equals(diag.app)) {
            	applicationDiagnosticLevelStreamDefault = streamDefault;
            }
            if(!DiagnosticLevel.DEFAULT.equals(diag.lib)) {
            	libraryDiagnosticLevelStreamDefault = streamDefault;
            }
        }
    	if ("HeartbeatRestart".equals(name)) {
    		heartBeatReactionModeStreamDefault = streamDefault;
        }
    	if("NodeBufferThreshold".equals(name)) {
    		nodeBufferThresholdStreamDefault = streamDefault;
    	}
	}
	
	/**
	 * Sets the six per-setting flags to one value; commitInterval and nodeInstances are not
	 * touched.
	 */
	public void setAllStreamDefaultFlagsTo(boolean followsStreamDefault){
    	libraryDiagnosticLevelStreamDefault = followsStreamDefault;
    	applicationDiagnosticLevelStreamDefault = followsStreamDefault;
		internalDiagnosticLevelStreamDefault = followsStreamDefault;
		nodeBufferThresholdStreamDefault = followsStreamDefault;
		heartBeatReactionModeStreamDefault = followsStreamDefault;
		executionPriorityStreamDefault = followsStreamDefault;
    }
    
    /**
     * Builds a fresh node and copies the stream's six execution settings through the setters,
     * leaving commitInterval at 0 and nodeInstances at 1. The flags are all set true last, since
     * every copied value came from the stream.
     */
    public static NodeSettingsDto cloneFromStreamSettings(StreamSettingsDto dto){
    	NodeSettingsDto nodeSettingsDto = new NodeSettingsDto();
    	nodeSettingsDto.setApplicationDiagnosticLevel(dto.getApplicationDiagnosticLevel());
        nodeSettingsDto.setLibraryDiagnosticLevel(dto.getLibraryDiagnosticLevel());
        nodeSettingsDto.setInternalDiagnosticLevel(dto.getInternalDiagnosticLevel());
        nodeSettingsDto.setExecutionPriority(dto.getExecutionPriority());
        nodeSettingsDto.setHeartBeatReactionMode(dto.getHeartBeatReactionMode());
        nodeSettingsDto.setNodeBufferThreshold(dto.getNodeBufferThreshold());
        nodeSettingsDto.setAllStreamDefaultFlagsTo(true);
        return nodeSettingsDto;
    }
}
