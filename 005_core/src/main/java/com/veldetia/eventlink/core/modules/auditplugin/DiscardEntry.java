/*
 * Records how many bytes were discarded and why; InputEntry keeps a list of these.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

public class DiscardEntry
{
	private long bytes;
	private String reason;

	public DiscardEntry(long bytes, String reason)
	{
		this.bytes = bytes;
		this.reason = reason;
	}

	public long getBytes()
	{
		return(bytes);
	}

	public String getReason()
	{
		return(reason);
	}
}
