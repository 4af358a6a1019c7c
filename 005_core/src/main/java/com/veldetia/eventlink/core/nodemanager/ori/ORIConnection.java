package com.veldetia.eventlink.core.nodemanager.ori;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstracts a connection that provides input and output byte streams and can be closed, each
 * operation able to fail with ORIException.
 */
public interface ORIConnection
{
	public InputStream getInputStream() throws ORIException;
	public OutputStream getOutputStream() throws ORIException;
    public void close() throws ORIException;
}
