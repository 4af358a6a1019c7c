/*
 * Reads library data from the database through DBConfigLoader and formats it for console
 * selection. The mode is fixed at construction: either all libraries, or all versions of one named
 * library. getData loads rows, stores them in the public libraries field and returns one numbered
 * line per row. getLibraryName and getLibraryVersion then map those 1-based numbers back to rows,
 * so getData must run first. getLibs loads separately and returns the rows as LibDto objects, and
 * database failures become ToolExceptions with a message code that depends on the mode.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.core.tools.dblib.DBConfigLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.LibDto;

import java.util.ArrayList;
import java.util.List;

public class LibraryBrowser implements Browser {


	/**
	 * Stays empty if formatting the header fails.
	 */
	private String title = new String();
	private String libName;
	/**
	 * Replaced by each getData call and null until the first one.
	 */
	public List<DBStruct> libraries;
	private boolean all;

	public LibraryBrowser(String name) {

		String id = "ID";
		String pname = "Name";
		String version = "Version";
		String desc = "Description";

		// A null name selects all-libraries mode with an ID and Name header; otherwise the header
		// has ID, Version and Description columns.
		if (name == null) {
			all = true;
			String[] args = {id, pname};
			try {
				title = StringUtil.printf("%->5s %->70s", args);
			} catch (InvalidFormatException ifEx) {};
		} else {
			all = false;
			libName = name;
			String[] args = {id, version, desc};
			try {
				title = StringUtil.printf("%->5s %->40s %->30s", args);
			} catch (InvalidFormatException ifEx) {};
		}
	}

	public List<LibDto> getLibs() {
		List<LibDto> libDtos = new ArrayList<LibDto>();
		List<DBStruct> libs = loadLibs();
		for (DBStruct lib : libs) {
			libDtos.add(toLibDto(lib));
		}
		return libDtos;
	}

	/**
	 * In all-libraries mode this calls loadLibs, while getData calls loadLibraries.
	 */
	private List<DBStruct> loadLibs() throws ToolException {

		DBConfigLoader configLoader = new DBConfigLoader();
		List<DBStruct> libs;

		if (all) {
			try {
				libs = configLoader.loadLibs();
			}
			catch (DBException dbEx) {
				throw new ToolException(new ELMessage(
						dbEx.getMsg(), "SYSTEMTOOLS55029"));
			}
		} else {
			try {
				libs = configLoader.loadLibraryVersions(libName);
			}
			catch (DBException dbEx) {
				throw new ToolException(new ELMessage(
						dbEx.getMsg(), "SYSTEMTOOLS55030"));
			}
		}
		return libs;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getData() throws ToolException {

		DBConfigLoader configLoader = new DBConfigLoader();
		DBStruct library = new DBStruct();
		List<String> lines = new ArrayList<String>();

		if (all) {

			try {
				libraries = configLoader.loadLibraries();
			}
			catch (DBException dbEx) {
				throw new ToolException(new ELMessage(
						dbEx.getMsg(), "SYSTEMTOOLS55029"));
			}

			int elems = libraries.size();
			for (int i=0; i<elems; i++) {

				library = libraries.get(i);			

				// Line numbers start at 1 so they match the IDs that getLibraryName accepts.
				String[] args = {"" + (i + 1), library.getString("LibName")};
				String line = new String();
				try {
					line = StringUtil.printf("%->5s %->70s", args);
				} catch (InvalidFormatException ifEx) {};

				lines.add(line);
			}
		} else {
			try {
				libraries = configLoader.loadLibraryVersions(libName);
			}
			catch (DBException dbEx) {
				throw new ToolException(new ELMessage(
						dbEx.getMsg(), "SYSTEMTOOLS55030"));
			}

			int elems = libraries.size();
			for (int i=0; i<elems; i++) {

				library = libraries.get(i);			

				// A null description is shown as an empty column.
				String[] args = {"" + (i + 1),
						getLibraryVersionString(library),
						library.getString("description") == null
						? "" : library.getString("description")};
				String line = new String();
				line = StringUtil.printf("%->5s %->40s %->30s", args);

				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Maps a 1-based ID to a row of the last getData result. With three rows, ID 3 gives index 2,
	 * while 0, negative IDs and 4 give null.
	 */
	public String getLibraryName(int id) {
		if (id > libraries.size()) {
			return null;
		}
		if (id > 0) {
			DBStruct lib = libraries.get(id - 1);
			return lib.getString("LibName");
		}
		return null;
	}

	public String getLibraryVersion(int id) {
		if (id > libraries.size()) {
			return null;
		}
		if (id > 0) {
			DBStruct lib = libraries.get(id - 1);
			return getLibraryVersionString(lib);
		}
		return null;
	}

	/**
	 * Joins major, minor and defect with dots and appends the patch after a space only when it is
	 * present. For example, 2, 1, 0 and patch p1 give 2.1.0 p1.
	 */
	public String getLibraryVersionString(DBStruct lib) {
		return lib.getString("libVersionMajor") + "."
				+ lib.getString("libVersionMinor") + "."
				+ lib.getString("libVersionDefect")
				+ (lib.getString("libVersionPatch") == null
				? "" : " " + lib.getString("libVersionPatch"));
	}

	private LibDto toLibDto(DBStruct lib) {
		LibDto libDto = new LibDto(
				lib.getString("LibName"),
				getLibraryVersionString(lib),
				lib.getString("Description"),
				lib.getLong("LibVersionId"));
		return libDto;
	}
}
