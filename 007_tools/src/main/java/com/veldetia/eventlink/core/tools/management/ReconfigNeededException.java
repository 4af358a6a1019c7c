package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Exception to inform the user that he/she should first do the reconfig operation
 * after first stream deploy.
 *
 */
public class ReconfigNeededException extends ELException {
	/**---------------------------------------------------
	// Data
	//---------------------------------------------------*/
	private static final long serialVersionUID = 1000L;

	/**---------------------------------------------------
	// Constructor
	//---------------------------------------------------*/
	public ReconfigNeededException(ELMessage msg) {
		// The message carries the code and text shown to the user.
		super(msg);
	}
}
