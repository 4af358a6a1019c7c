/*
 * Holds public fields describing a package file; equals always returns false and toString returns
 * an empty string.
 */
package com.veldetia.eventlink.core.common.dblib.structs;

public class DBPackageFile {

	public String fileName;
	public String abstractPath;
	public String os;
	public boolean editable;
	public String checkSum;
    
	
	 @Override
		public boolean equals(Object o) {
			return false;
		}	
		@Override
		public String toString() {
			return "";
		}
}
