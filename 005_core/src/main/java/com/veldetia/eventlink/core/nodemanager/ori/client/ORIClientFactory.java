/*
 * Creates ORIClient instances for callers that need to reach an ORI server.
 */
package com.veldetia.eventlink.core.nodemanager.ori.client;

public interface ORIClientFactory {

	ORIClient createORIClient();

}
