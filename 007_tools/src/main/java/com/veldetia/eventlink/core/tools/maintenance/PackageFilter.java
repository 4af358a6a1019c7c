/*
 * Accepts directory entries for PackageBrowser by type code. ALL takes .el files and directories,
 * FILES takes only .el files, DIRS takes only directories, and any other code accepts nothing. The
 * . and .. name checks exclude those entries when they appear as directories.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import java.io.File;
import java.io.FileFilter;

public class PackageFilter implements FileFilter {

	private int type;

	public PackageFilter(int type) {
		this.type = type;
	}

	public boolean accept(File pathname) {
		if (type == PackageBrowser.ALL) {
			if (pathname.getName().equals(".")) {
				return false;
			}
			if (pathname.getName().equals("..")) {
				return false;
			}
			if (pathname.isFile()) {
				return pathname.getName().endsWith(".el");
			} else {
				return pathname.isDirectory();
			}
		} else if (type == PackageBrowser.FILES) {
			if (pathname.isFile()) {
				return pathname.getName().endsWith(".el");
			} else {
				return false;
			}
		} else if (type == PackageBrowser.DIRS) {
			if (pathname.getName().equals(".")) {
				return false;
			}
			if (pathname.getName().equals("..")) {
				return false;
			}
			return pathname.isDirectory();
		}
		return false;
	}
}
