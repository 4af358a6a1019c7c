/*
 * Plain pair of a discarded byte count and its reason, used in input detail reports.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBReportDiscarded {
	public long bytesDiscarded;
	public String discardReason;
}
