/*
 * Flat mutable record for one node row: numeric ids, name, host, package, executable and directory
 * details, transport link, status, description and stream name. Every field is public, starts at
 * Java's default of zero, false or null, and the class has no behaviour.
 */
package com.veldetia.eventlink.core.tools.dblib.structs;

public class DBNode {
    public int nodeVersionID;
    public int streamVersionID;
    public int nodeID;
    public int execID;
    public int zeroThreshold;

    public String name;
    public String host;
    public String packageName;
    public String packageVersion;
    public String nodeType;
    public String diagnosticLevel;
    public boolean streamDiagnostic;
    public String executableName;
    public String binDir;
    public String controlDir;
    public String transportLinkName;
    public String transportHost;
    public String status;

	public String description;
	public String streamName;
}
