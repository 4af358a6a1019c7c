/*
 * Media type strings for version 1 of the API, in JSON and binary variants.
 */
package com.veldetia.eventlink.services;

public class Versions {
	public static final String V1 = "application/vnd.veldetia.eventlink-v1+json";
	public static final String V1_FILE = "application/vnd.veldetia.eventlink-v1+octet-stream";
}
