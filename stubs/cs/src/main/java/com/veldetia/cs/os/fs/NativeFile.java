/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * symbolic links.
 */
package com.veldetia.cs.os.fs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NativeFile {

	private NativeFile() {
	}

	/**
	 * Makes linkPath a symbolic link to target. No flags are known; callers pass 0.
	 *
	 * @throws InvalidFileName when the link cannot be made, e.g. linkPath exists already
	 */
	public static void link(String target, String linkPath, int flags) throws InvalidFileName {
		try {
			Files.createSymbolicLink(Paths.get(linkPath), Paths.get(target));
		} catch (IOException e) {
			throw new InvalidFileName("Cannot link " + linkPath + " to " + target + ": " + e);
		}
	}
}
