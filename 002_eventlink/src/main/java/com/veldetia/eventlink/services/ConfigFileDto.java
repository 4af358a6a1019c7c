/*
 * Mutable bean pairing a file name with an encoded form of it. Both fields start null and change
 * only through the setters.
 */
package com.veldetia.eventlink.services;

public class ConfigFileDto {
	
	private String encodedFileName;
	private String filename;
	
	public String getEncodedFileName() {
		return encodedFileName;
	}
	public void setEncodedFileName(String encodedFileName) {
		this.encodedFileName = encodedFileName;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

}
