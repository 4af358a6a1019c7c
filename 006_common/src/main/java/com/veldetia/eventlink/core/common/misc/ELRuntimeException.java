/*
 * Unchecked counterpart of ELException that handles its ELMessage chain the same way, for failures
 * callers are not made to declare.
 */
package com.veldetia.eventlink.core.common.misc;

public class ELRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1000L;
	protected ELMessage msg;
	
	public ELRuntimeException() {
		super();
	}
	
	public ELRuntimeException(ELMessage msg) {
		this.msg = msg;
	}

	public ELRuntimeException(ELMessage msg, Throwable cause) {
		super(cause);
		this.msg = msg;
	}

	public String getMessage() {
		return msg.text;
	}
	
	public ELMessage getMsg() {
		return msg;
	}
	
	public String toString() {
		String text = "";
		String indent = "";
		
		ELMessage next = msg;
		while (next != null) {
			text += indent + next.toString() + "\n";
			indent += "";
			next = next.message;
		}
		return text;
	}
}
