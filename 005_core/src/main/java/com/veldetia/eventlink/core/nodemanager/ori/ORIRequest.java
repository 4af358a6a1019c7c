package com.veldetia.eventlink.core.nodemanager.ori;

/**
 * Gives read access to a parsed request: the prior name and named parameters, which are null when
 * absent in ORIHttpRequest.
 */
public interface ORIRequest
{
	public String getPrior();
	
	public String getParameter(String name);
}
