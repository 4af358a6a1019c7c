/*
 * Adds only a fixed serialVersionUID to ELRuntimeException, and can be built only with its
 * implicit no-argument constructor.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.misc.ELRuntimeException;

/**
 * Signals that a reconfiguration failed.
 */
public class ReconfigurationFailed extends ELRuntimeException
{
	@SuppressWarnings("compatibility:3512421166674828869")
	private static final long serialVersionUID = 1000L;
}
