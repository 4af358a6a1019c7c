/*
 * A message holds a key, the text Messages.getMessage resolves for that key with up to five format
 * arguments, and an optional link to another message. Constructors that take an ELMessage first
 * place that message behind the new one, so the newest message heads a singly linked chain.
 * printMessage and the exceptions' toString walk the chain from head to tail. The static
 * getMessage helpers build a throwaway message only to return its text.
 */
package com.veldetia.eventlink.core.common.misc;

public class ELMessage {

	public String key;
	public String text;
	/**
	 * The next message in the chain, usually the cause being wrapped; null ends the chain.
	 */
	public ELMessage message;

	/**
	 * Leaves key, text and message all null.
	 */
	public ELMessage () {
		
	}
	
	/**
	 * Prints each message in the chain on its own line through toString, starting with msg.
	 */
	public static void printMessage(ELMessage msg) {
		while (msg != null) {
			System.out.println(msg);
			msg = msg.message;
		}
	}
	
	public ELMessage(String key) {
		this.key = key;
		this.text = Messages.getMessage(key);
	}

	public ELMessage(String key, Object param1) {
		this.key = key;
		Object[] msgArgs = { param1 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(String key, Object param1, Object param2) {
		this.key = key;
		Object[] msgArgs = { param1, param2 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(String key, Object param1, Object param2, Object param3) {
		this.key = key;
		Object[] msgArgs = { param1, param2, param3 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(String key, Object param1, Object param2, Object param3, Object param4) {
		this.key = key;
		Object[] msgArgs = { param1, param2, param3, param4 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(String key, Object param1, Object param2, Object param3, Object param4, Object param5) {
		this.key = key;
		Object[] msgArgs = { param1, param2, param3, param4, param5 };
		this.text = Messages.getMessage(key, msgArgs);
	}
	
	/**
	 * Wraps msg behind the new key. For example, FileOperations.cp puts the caught error's message
	 * behind COMMON99005, so a printed chain shows the copy failure first and its cause below.
	 */
	public ELMessage(ELMessage msg, String key) {
		this.key = key;
		this.text = Messages.getMessage(key);
		this.message = msg;
	}

	public ELMessage(ELMessage msg, String key, Object param1) {
        this.key = key;
        this.message = msg;
		Object[] msgArgs = { param1 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(ELMessage msg, String key, Object param1, Object param2) {
        this.key = key;
        this.message = msg;
		Object[] msgArgs = { param1, param2 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(ELMessage msg, String key, Object param1, Object param2, Object param3) {
        this.key = key;
        this.message = msg;
		Object[] msgArgs = { param1, param2, param3 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(ELMessage msg, String key, Object param1, Object param2, Object param3, Object param4) {
        this.key = key;
        this.message = msg;
		Object[] msgArgs = { param1, param2, param3, param4 };
		this.text = Messages.getMessage(key, msgArgs);
	}

	public ELMessage(ELMessage msg, String key, Object param1, Object param2, Object param3, Object param4, Object param5) {
        this.key = key;
        this.message = msg;
		Object[] msgArgs = { param1, param2, param3, param4, param5 };
		this.text = Messages.getMessage(key, msgArgs);
	}


    /**
     * Key and text are joined by one space; key "K" with text "x" gives "K x".
     */
    public String toString() {		
		return key + " " + text;
	}
    

	public static String getMessage(String key) {
		ELMessage msg = new ELMessage(key);
		return msg.text;
	}

    public static String getMessage(String key, Object param1) {
        ELMessage msg = new ELMessage(key, param1);
        return msg.text;
    }

    public static String getMessage(String key, Object param1, Object param2) {
        ELMessage msg = new ELMessage(key, param1, param2);
        return msg.text;
    }

    public static String getMessage(String key, Object param1, Object param2, Object param3) {
        ELMessage msg = new ELMessage(key, param1, param2, param3);
        return msg.text;
    }
}
