/*
 * Six constants naming package kinds, with no fields or behaviour.
 */
package com.veldetia.eventlink.core.tools.packages;

public enum ElPackageType {
	CFG,
	APP,
	LIB,
	STREAM,
	STREAM_CFG,
	NODE
	

}
