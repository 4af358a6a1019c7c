/*
 * Holds public string constants for the export API. The class has no instance state and no
 * methods.
 */
package com.veldetia.eventlink.services;

public class ServiceConstants {
	
	// For export API
	public static final String EXPORT_INST_SPECIFIC_PARAMS = "exportInstSpecificParams";
	public static final String EXPORT_STREAM_METADATA = "exportStreamMetadata";
	public static final String STREAM_PACKAGE_TYPE = "streamPackageType";
	public static final String STREAM_PACKAGE_FULL = "full";
	public static final String STREAM_PACKAGE_CFG = "cfg";

}
