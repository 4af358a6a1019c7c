package com.veldetia.eventlink.core.nodemanager.ori;

/**
 * Handles one parsed ORIRequest and returns the ORIResponse to write back to the client.
 */
public interface ORIPrior {
	
	public ORIResponse handleRequest(ORIRequest request) throws ORIException;
}
