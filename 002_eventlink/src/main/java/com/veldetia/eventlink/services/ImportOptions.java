/*
 * Two independent boolean import flags, both false by default. Value-based equals and hashCode let
 * instances be compared or used as map keys.
 */
package com.veldetia.eventlink.services;

/** Options for package importing */
public class ImportOptions {

	/** Should package be replaced if it exists in workspace */
	private boolean replacePackage = false;

	/** Import scalability */
	private boolean importScalability = false;

	public ImportOptions() {// empty
	}

	/**
	 * Same as passing replacePackage with importScalability false.
	 */
	public ImportOptions(boolean replacePackage) {
		this(replacePackage, false);
	}

	/**
	 * @param replacePackage
	 *            Should package be replaced if it exists in workspace
	 */
	public ImportOptions(boolean replacePackage, boolean importScalability) {
		super();
		this.replacePackage = replacePackage;
		this.importScalability = importScalability;
	}

	public boolean isReplacePackage() {
		return replacePackage;
	}

	public void setReplacePackage(boolean replacePackage) {
		this.replacePackage = replacePackage;
	}

	public boolean isImportScalability() {
		return importScalability;
	}

	public void setImportScalability(boolean importScalability) {
		this.importScalability = importScalability;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are what Boolean.hashCode returns for true and false. All four flag
		// combinations hash differently: both true gives (31*1+1231)*31+1231 = 40353.
		result = prime * result + (importScalability ? 1231 : 1237);
		result = prime * result + (replacePackage ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// ImportOptions, even with the same flags.
		if (getClass() != obj.getClass())
			return false;
		ImportOptions other = (ImportOptions) obj;
		if (importScalability != other.importScalability)
			return false;
		if (replacePackage != other.replacePackage)
			return false;
		return true;
	}

}
