/*
 * Exception thrown when configuration validation fails; it hands an ELMessage holding a message
 * code and its values to ELException.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

public class ConfigException extends ELException {
	
	private static final long serialVersionUID = 1000L;

	public ConfigException(ELMessage msg) {
		super(msg);
	}
}
