/*
 * Holds one entry that Messages.loadMessages reads from the message file: code, type, text and the
 * explanation line that follows it.
 */
package com.veldetia.eventlink.core.common.misc;

/**
 * A class to save system messages.
 * 
 */
public class SystemMessage {

    private String key;
    private String type;
    private String message;
    private String explanation;

    public SystemMessage(String key, String type, String message, String explanation) {
	this.key = key;
	this.type = type;
	this.message = message;
	this.explanation = explanation;
    }

    public String getKey() {
	return key;
    }

    public String getType() {
	return type;
    }

    public String getMessage() {
	return message;
    }

    public String getExplanation() {
	return explanation;
    }

    @Override
    public String toString() {
	// Leaves out the explanation; key, type and text each take a line and a blank line ends the
	// entry, the form put into the sender and receiver lists.
	return key + "\n" + type + "\n" + message + "\n\n";
    }
}
