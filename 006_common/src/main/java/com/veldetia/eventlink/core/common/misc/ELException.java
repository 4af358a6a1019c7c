/*
 * Checked exception carrying an ELMessage chain. getMessage returns the head message's text, and
 * toString prints every message in the chain, head first, one per line.
 */
package com.veldetia.eventlink.core.common.misc;

public class ELException extends Exception {
	private static final long serialVersionUID = 1000L;
	protected ELMessage msg;
	
	public ELException() {
		super();
	}
	
	public ELException(ELMessage msg) {
		this.msg = msg;
	}

	public ELException(ELMessage msg, Throwable cause) {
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
