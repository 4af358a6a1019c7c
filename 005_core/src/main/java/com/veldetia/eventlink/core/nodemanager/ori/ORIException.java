/*
 * Wraps an ELMessage as the ELException type thrown by the ORI request, response and mapping code.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

public class ORIException extends ELException
{
	private static final long serialVersionUID = 1000L;
	
	public ORIException(ELMessage msg)
	{
		super(msg);
	}
}
