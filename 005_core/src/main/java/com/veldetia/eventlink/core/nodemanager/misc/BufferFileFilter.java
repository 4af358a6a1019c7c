/*
 * Accepts every file except the . and .. entries and any name ending in "_writing".
 */
package com.veldetia.eventlink.core.nodemanager.misc;

import java.io.File;
import java.io.FileFilter;

public class BufferFileFilter implements FileFilter {

	/**
	 * @see java.io.FileFilter#accept(File)
	 */
	@Override
	public boolean accept(File pathName) {
		if (pathName.getName().equals(".") ||
		    pathName.getName().equals("..") ||
		    pathName.getName().endsWith("_writing")) return false;
		else return true;
	}

}
