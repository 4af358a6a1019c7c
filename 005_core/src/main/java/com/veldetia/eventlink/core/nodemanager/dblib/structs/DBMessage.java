/*
 * Plain holder for one message: its key, its type and its text.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBMessage {
	public String key;
	public String type;
	public String message;
}
