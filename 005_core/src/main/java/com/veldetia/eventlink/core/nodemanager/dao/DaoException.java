/*
 * Carries an ELMessage, optionally with the underlying cause, as the checked error thrown by the
 * DAO methods of this package.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

public class DaoException extends ELException {
	public DaoException(ELMessage msg, Throwable e) {
		super(msg, e);
	}
	public DaoException(ELMessage msg) {
		super(msg);
	}
}
