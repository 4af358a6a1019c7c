package com.veldetia.eventlink.core.nodemanager.storage;

import java.io.File;
import java.io.FileFilter;

/**
 * Simple filter allowing all directories to be accepted.
 */
public class RejectedStorageFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		// Ordinary files are skipped, so lock files and stray files never become slots or
		// storages.
		return f.isDirectory();
	}
}
