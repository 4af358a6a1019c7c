package com.veldetia.eventlink.core.nodemanager.ori;

import java.io.InputStream;

/**
 * Turns bytes read from an input stream into an ORIRequest, failing with ORIException on
 * unreadable or unsupported input.
 */
public interface ORIRequestParser
{
	public ORIRequest read(InputStream os) throws ORIException;
}
