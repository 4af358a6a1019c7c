/*
 * Holds optional answers a user gives during import: a default host, per-node hosts, per-node
 * parameter lists, and the names of nodes whose schedules are to be overwritten. isRequired maps
 * each ResponseDto.DataType to one of these fields and reports whether that field was supplied.
 */
package com.veldetia.eventlink.services;

import java.util.List;
import java.util.Map;

/**
 * Helper object for user input.
 */
public class UserInputDto {

	private String defaultHost;
	
	private List<String> nodeNamesToOverwriteSchedule;
	
	private Map<String, String> nodeHosts;
	
	private Map<String, List<String>> nodeParameters;

	/**
	 * Only null counts as absent, so an empty map or list still returns true. A null dataType
	 * makes the switch throw NullPointerException.
	 */
	public boolean isRequired(ResponseDto.DataType dataType) {
		switch (dataType) {
			case HOST:
				return defaultHost != null; 
			case PARAMETERS:
				return nodeParameters != null;
			case SCHEDULES:
				return nodeNamesToOverwriteSchedule != null;
			case HOSTS:
				return nodeHosts != null;
			default:
				return false;
		}
	}
	
	public String getDefaultHost() {
		return defaultHost;
	}

	public void setDefaultHost(String defaultHost) {
		this.defaultHost = defaultHost;
	}

	public Map<String, String> getNodeHosts() {
		return nodeHosts;
	}

	public void setNodeHosts(Map<String, String> nodeHosts) {
		this.nodeHosts = nodeHosts;
	}

	public List<String> getNodeNamesToOverwriteSchedule() {
		return nodeNamesToOverwriteSchedule;
	}

	public void setNodeNamesToOverwriteSchedule(
			List<String> nodeSchedules) {
		this.nodeNamesToOverwriteSchedule = nodeSchedules;
	}

	public Map<String, List<String>> getNodeParameters() {
		return nodeParameters;
	}

	public void setNodeParameters(Map<String, List<String>> nodeParameters) {
		this.nodeParameters = nodeParameters;
	}
	

}
