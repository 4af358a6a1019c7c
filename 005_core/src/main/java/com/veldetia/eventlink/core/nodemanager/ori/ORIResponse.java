package com.veldetia.eventlink.core.nodemanager.ori;

import java.io.File;
import java.io.OutputStream;

/**
 * Defines a response that a prior fills in with headers, a string or file-range body, or an error
 * status. write serializes it to an output stream, and setIndex supplies the worker number used in
 * its log messages.
 */
public interface ORIResponse
{
	public void setParameter(String name, String value);

	public void setContentFile(File file);
	
	public void setContentFile(File file, long offset, long length);
	
	public void setContent(String content);
	
	public void setContent(ORIStruct struct);
	
	public void setContent(String content, String contentType);
	
	public void write(OutputStream out) throws ORIException;
	
	public void setError(int code);
	
	public void setError(int code, String msg);
	
	public void setIndex(int index);
}
