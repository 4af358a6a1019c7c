/*
 * Numbers 1 to 9 select message templates in MassModifyException's numeric constructor; the
 * SYSTEMTOOLS strings are message codes for mass-modify validation failures.
 */
package com.veldetia.eventlink.core.tools.misc;

/**
 * This class contains all the mass modify constants.
 */
public class MassModifyConstant
{
	/**
	 * Numbering starts at 1 because MassModifyException treats 0 as having no numeric error.
	 */
	public static final int STREAM_NOT_FOUND_EXCEPTION = 1;
	public static final int STREAM_WITH_VERSION_NOT_FOUND_EXCEPTION = 2;
	public static final int STREAM_VALIDATION_FAILED = 3;
	public static final int BASE_STREAM_NOT_FOUND = 4;
	public static final int WORKSTREAM_SERVICE_NOT_AVAILABLE = 5;
	public static final int PACKAGE_ID_NOT_FOUND = 6;
	public static final int PACKAGE_RETRIEVE_ERROR = 7;
	public static final int PACKAGE_PARAMETER_NOT_FOUND = 8;
	public static final int PACKAGE_PARAMSANDLINKS_RETRIEVE_ERROR = 9;
	
	/**
	 * The codes are compared as strings, so each must stay unique.
	 */
	public static final String INVALID_TARGET_PACKAGE_VERSION = "SYSTEMTOOLS72000";
	public static final String INVALID_PACKAGE_NAME_VERSION = "SYSTEMTOOLS72001";
	public static final String INVALID_STREAM_NAME = "SYSTEMTOOLS72002";
	public static final String INVALID_STREAM_VERSION = "SYSTEMTOOLS72003";
	public static final String NUMBER_OF_STREAM_VERSION_EXCEEDED = "SYSTEMTOOLS72004";
	
	public static final String NUMBER_OF_TARGET_PACKAGE_VERSION_EXCEEDED = "SYSTEMTOOLS72006";
	
}
