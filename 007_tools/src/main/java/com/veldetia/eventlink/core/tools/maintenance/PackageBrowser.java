/*
 * Lists the entries of the current working directory that PackageFilter accepts for the given
 * type, numbers them for console selection and maps a chosen number back to a File. The directory
 * is read once in the constructor, so later changes on disk do not appear until a new browser is
 * made.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageBrowser implements Browser {

	/**
	 * Type codes passed to PackageFilter: .el files and directories, .el files only, or
	 * directories only.
	 */
	public static final int ALL = 1;
	public static final int FILES = 2;
	public static final int DIRS = 3;

	private String title = new String();
	private List<File> files;
	private PackageFilter filter;

	public PackageBrowser(int type) {
		filter = new PackageFilter(type);

		// current working directory
		File currentDir = new File(System.getProperty("user.dir"));

		File packages[] = currentDir.listFiles(filter);
		files = new ArrayList<File>();
		for (int i = 0; i < packages.length; i++) {
			files.add(packages[i]);
		}

		title = new String();
		String id = "ID";
		String name = "File name";
		String[] args = {id, name};
		try {
			title = StringUtil.printf("%->5s %->70s", args);
		} catch (InvalidFormatException ifEx) {};

	}

	public String getTitle() {
		return title;
	}

	public List<String> getData() throws ToolException {

		List<String> lines = new ArrayList<String>();

		int elems = files.size();
		for (int i=0; i<elems; i++) {

			// Numbers start at 1 so they match the IDs that getPackage accepts.
			String[] args = {"" + (i + 1), files.get(i).getName()};
			String line = new String();
			try {
				line = StringUtil.printf("%->5s %->70s", args);
			} catch (InvalidFormatException ifEx) {};

			lines.add(line);
		}
		return lines;
	}

	/**
	 * IDs are 1-based as printed by getData, and 0, negative IDs and numbers above the list size
	 * give null.
	 */
	public File getPackage(int id) {
		if (id > files.size()) {
			return null;
		}
		if (id > 0) {
			return files.get(id - 1);
		}
		return null;
	}
}
