/*
 * Unchecked exception for tool failures, offering the four standard RuntimeException constructor
 * forms with message and cause.
 */
package com.veldetia.eventlink.core.tools.misc;

public class RuntimeToolsException extends RuntimeException {
    
	private static final long serialVersionUID = 1705354071390101567L;

	public RuntimeToolsException() {
        super();
    }
    
    public RuntimeToolsException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeToolsException(String message) {
        super(message);
    }

    public RuntimeToolsException(Throwable cause) {
        super(cause);
    }
}
