package com.veldetia.eventlink.core.common.packages;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ELRuntimeException;

/**
 * Exception thrown by methods of classes in this package if an error occurs.
 *  
 */
public class PackageException extends ELRuntimeException  {

	/**
	 * Fixed serialization version; change it only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1000L;

	/**
	 * Constructs a new package exception. 
	 */
	public PackageException() {
		super();
	}

	/**
	 * Constructs a new package exception with the specified message.
	 * @param message The message associated with this package exception.
	 **/
	public PackageException(ELMessage message) {
		// The message holds a code and its arguments, such as the offending path or flag string.
		super(message);
	}

	/**
	 * Constructs a new package exception with the specified message and cause.
	 * @param message The message associated with this package exception.
	 * @param cause The cause of the exception.
	 **/
	public PackageException(ELMessage message, Throwable cause) {
		super(message, cause);
	}
}
