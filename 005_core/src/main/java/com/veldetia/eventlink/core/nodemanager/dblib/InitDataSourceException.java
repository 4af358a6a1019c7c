/*
 * Exception carrying an ELMessage, optionally with its cause; DynamicDataSourceFactoryImpl wraps
 * every creation failure in it under NODEMANAGER80000.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 *
 * Thrown when a DataSource can not be created.
 */
public class InitDataSourceException extends ELException {

	public InitDataSourceException(ELMessage msg) {
		super(msg);
	}

	public InitDataSourceException(ELMessage msg, Throwable cause) {
		super(msg, cause);
	}
}
