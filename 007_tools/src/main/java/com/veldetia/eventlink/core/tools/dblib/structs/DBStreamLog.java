/*
 * Mutable record of a stream's current version, host and status; the numeric ids start at -1 and
 * the references at null.
 */
package com.veldetia.eventlink.core.tools.dblib.structs;

import com.veldetia.eventlink.id.StreamId;

public class DBStreamLog {
	public StreamId streamID = null;
	public int currentStreamVersion = -1;
	public int currentStreamVersionID = -1;
	public String host = null;
	public String status = null;

}
