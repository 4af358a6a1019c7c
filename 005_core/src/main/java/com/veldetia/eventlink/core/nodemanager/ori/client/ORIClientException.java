/*
 * ORIException subtype declared by ORIClient.sendRequest and built from an ELMessage like its
 * parent.
 */
package com.veldetia.eventlink.core.nodemanager.ori.client;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;

public class ORIClientException extends ORIException {
	 
	public ORIClientException(ELMessage msg) {
		super(msg);
	}
}
