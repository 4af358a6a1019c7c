/*
 * Wraps an ELMessage as the checked exception that the database helper classes throw, and can also
 * keep the underlying cause.
 */
package com.veldetia.eventlink.core.common.dblib;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Represents exceptions thrown by DB classes.
 */
public class DBException extends ELException {

	private static final long serialVersionUID = 1000L;
	
	public DBException(ELMessage msg) {
		super(msg);
	}

	public DBException(ELMessage msg, Throwable cause) {
		super(msg, cause);
	}

}
