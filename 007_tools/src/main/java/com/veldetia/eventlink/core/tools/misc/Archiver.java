package com.veldetia.eventlink.core.tools.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The Class Archiver.
 */
public class Archiver
{
	
	/**
	 * Zip directory.
	 *
	 * @param sourceDirectory the source directory
	 * @param targetFile the target file
	 * @throws IOException the IO exception
	 */
	public static void zipDirectory(File sourceDirectory, File targetFile) throws IOException {
		// The stream is closed only on the success path; an IOException while adding entries
		// leaves the target file open.
		FileOutputStream fos = new FileOutputStream(targetFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		// Passing an empty prefix puts top-level files at the archive root, without the source
		// directory's own name.
		addDirectory(sourceDirectory, "", zos);
		zos.close();
	}

	/**
	 * Adds the directory.
	 *
	 * @param sourceDirectory the source directory
	 * @param pathInArchive the path in archive
	 * @param zos the zos
	 * @throws IOException the IO exception
	 */
	private static void addDirectory(File sourceDirectory, String pathInArchive, ZipOutputStream zos) throws IOException {
		// list() returns null if the path is not a readable directory, so the loop below would
		// throw NullPointerException.
		String[] filesAndDirs = sourceDirectory.list();
		for (String name : filesAndDirs) {
			File fileOrDir = new File(sourceDirectory, name);
			if(fileOrDir.isDirectory()) {
				// Only files get entries; an empty subdirectory adds nothing to the archive.
				addDirectory(fileOrDir, addPath(pathInArchive, name), zos);
			} else {
				addFile(fileOrDir, pathInArchive, zos);
			}	
		}
	}

	/**
	 * Adds the path.
	 *
	 * @param path the path
	 * @param name the name
	 * @return the string
	 */
	private static String addPath(String path, String name) {
		// Entry names always use '/' whatever the platform separator, e.g. ("a", "b.txt") gives
		// "a/b.txt" and ("", "b.txt") gives "b.txt".
		return path.isEmpty() ? name : path + "/" + name;
	}
	
	/**
	 * Adds the file.
	 *
	 * @param file the file
	 * @param pathInArchive the path in archive
	 * @param zos the zos
	 * @throws IOException the IO exception
	 */
	private static void addFile(File file, String pathInArchive, ZipOutputStream zos) throws IOException {
		ZipEntry zipEntry = new ZipEntry(addPath(pathInArchive, file.getName()));
		// putNextEntry closes the previous entry, so each file's bytes go only to its own entry.
		zos.putNextEntry(zipEntry);
		try (FileInputStream fis = new FileInputStream(file)) {
			IOUtils.copy(fis, zos);
		}
	}

}
