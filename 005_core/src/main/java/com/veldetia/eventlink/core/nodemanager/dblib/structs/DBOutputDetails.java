/*
 * Plain record of one output: its destination, start and end, byte count and file name.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBOutputDetails {
	public String outputID;
	public String destinationID;
	public long start;
	public long end;
	public boolean timesSet;
	public long bytesOut;
	public String fileName;
}
