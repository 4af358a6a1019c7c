/*
 * Plain pair that links one input ID to one output ID.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBInOutMapping {
	public String inputID;
	public String outputID;
}
