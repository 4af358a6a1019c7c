package com.veldetia.eventlink.core.tools.interactive;

import java.util.List;

/**
 * Single-method contract for executing a named method with its usage text and action list.
 */
public interface ActionExecutor {
	
	public abstract void execute(String methodName, String usage, List<String> actions);

}
