/*
 * Enumerates the two node states, RUNNING and FAILED.
 */
package com.veldetia.eventlink.core.common.node;

public enum NodeStatus {
	RUNNING, FAILED;
}
