/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the reader of the program rc files (e.g. mds.rc).
 *
 * The file of a context is <directory>/<context><postfix>. Its format is the one 006's
 * config.RcFileEditor edits: lines "key: value" and whole-line "#" comments; a line with the key
 * "program" starts the section of the program named by its value; an unquoted value ends at the
 * first whitespace, a quoted one runs to the next quote and keeps its quotes, and a value starting
 * with "#" counts as none. In a section the last line of a key counts, and a later section of the
 * same program replaces an earlier one.
 */
package com.veldetia.cs.grc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GRCFile {

	private final File directory;
	private String postfix = "";

	/**
	 * A null directory is the working directory.
	 */
	public GRCFile(String directory) {
		this.directory = new File(directory == null ? "." : directory);
	}

	public void setFilePostfix(String postfix) {
		this.postfix = postfix;
	}

	/**
	 * The value of the key in the section of the application in the file of the context, or null
	 * when the section or the key is absent or the key has no value.
	 *
	 * @throws GRCException when the file cannot be read
	 */
	public GRCParam getParameter(String name, String application, String context) throws GRCException {
		File file = new File(directory, context + postfix);
		String found = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				boolean inApplication = false;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					int colon = line.indexOf(':');
					if (line.startsWith("#") || colon < 0) {
						continue;
					}
					String key = line.substring(0, colon).trim();
					String value = parseValue(line.substring(colon + 1).trim());
					if (key.equals("program")) {
						inApplication = application.equals(value);
						if (inApplication) {
							found = null;
						}
					} else if (inApplication && key.equals(name)) {
						found = value;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new GRCException("Cannot read " + file + ": " + e.getMessage(), e);
		}
		return found == null ? null : new GRCParam(found);
	}

	private static String parseValue(String text) {
		if (text.isEmpty() || text.startsWith("#")) {
			return null;
		}
		if (text.startsWith("\"")) {
			int end = text.indexOf('"', 1);
			return end > 0 ? text.substring(0, end + 1) : "\"";
		}
		int end = 0;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		return text.substring(0, end);
	}
}
