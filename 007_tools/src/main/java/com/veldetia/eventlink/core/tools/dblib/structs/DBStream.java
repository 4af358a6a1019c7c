/*
 * Mutable record for one stream version row: ids, name, status, version number, description,
 * diagnostic level, deleted and old-version flags, and default host.
 */
package com.veldetia.eventlink.core.tools.dblib.structs;

import com.veldetia.eventlink.id.StreamId;

public class DBStream {
	public StreamId streamID;
	public int streamVersionID;
    public String name;
	public String status;
	public int version;
	public String description;
	public String diagLevel;
	public boolean deleted;
	public boolean oldVersion;
	public String defaultHost;
}
