/*
 * Accepts only regular files whose names do not end in "_locked", skipping directories and locked
 * files.
 */
package com.veldetia.eventlink.core.nodemanager.storage;

import java.io.File;
import java.io.FileFilter;

public class RejectedFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) return false ;
		if (file.getName().endsWith("_locked")) return false ;
		return true ;
	}

}
