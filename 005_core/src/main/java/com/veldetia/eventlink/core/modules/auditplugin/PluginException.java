package com.veldetia.eventlink.core.modules.auditplugin;

/**
 * Checked exception of the audit plug-ins and of the code that loads and drives them.
 */
public class PluginException extends Exception
{
	/**
	 * Fixed so that serialized exceptions stay readable across compatible changes.
	 */
	private static final long serialVersionUID = 1000L;

	public PluginException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the cause, so the underlying failure stays in the stack trace.
	 */
	public PluginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
