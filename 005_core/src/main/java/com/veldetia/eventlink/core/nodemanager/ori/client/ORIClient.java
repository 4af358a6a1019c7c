/*
 * Sends a named command with string parameters to an ORI server and returns the server's reply as
 * text.
 */
package com.veldetia.eventlink.core.nodemanager.ori.client;

import com.veldetia.eventlink.core.nodemanager.ori.ORIException;

import java.util.Map;

public interface ORIClient {

	public String sendRequest(String commandName, Map<String,String> parameters) throws ORIException, ORIClientException;
}
