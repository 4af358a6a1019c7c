/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the figures, in bytes, of the file system that holds a path.
 */
package com.veldetia.cs.os.fs;

import java.io.File;

public class NativeDisk {

	private NativeDisk() {
	}

	public static long getFreeSpace(String path) throws InvalidFSName {
		return existing(path).getUsableSpace();
	}

	public static long getUsedSpace(String path) throws InvalidFSName {
		File file = existing(path);
		return file.getTotalSpace() - file.getFreeSpace();
	}

	public static long getCapacity(String path) throws InvalidFSName {
		return existing(path).getTotalSpace();
	}

	private static File existing(String path) throws InvalidFSName {
		File file = new File(path);
		if (!file.exists()) {
			throw new InvalidFSName("No such file or directory: " + path);
		}
		return file;
	}
}
