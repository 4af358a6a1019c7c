package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.File;

/**
 * Rejected file containing the actual data.
 */
public class RejectedStorageFile {
	/** File ID. */
	private String id;
	/** Record count. */
	private long records;
	/** Size in bytes. */
	private long bytes;
	/** Epoch. */
	private long epoch;
	/** Last modification timestamp. */
	private long lastModified;
	/** Recirculation cycles. */
	private int cycles;
	/** Original file name. */
	private String originalFileName;
	/** Data file. */
	private File storageFile;
	
	/**
	 * Parsing the file name can throw, so a badly named file never produces an object. The
	 * timestamp is stored in seconds.
	 */
	public RejectedStorageFile(File file) throws StorageException {
		storageFile = file;
		bytes = file.length();
		lastModified = file.lastModified() / 1000;
		parseFileName(storageFile.getName());
	}

	/**
	 * Returns our best estimate for the number of records in the file.
	 * 
	 * @return record count
	 */
	public long getRecords() {
		return records;
	}

	/**
	 * Returns the file size in bytes.
	 * 
	 * @return size in bytes
	 */
	public long getBytes() {
		return bytes;
	}

	/**
	 * Returns the physical file.
	 * 
	 * @return data file
	 */
	public File getFile() {
		return storageFile;
	}

	/**
	 * Locks the file for further processing by renaming and returning the locked file.
	 * 
	 * @return lock file reference
	 */
	public File lock() {
		if (storageFile.exists()) {
			if (storageFile.getName().endsWith("_locked")) {
				return storageFile;
			}
			File locked = new File(storageFile.getAbsolutePath() + "_locked");
			// A failed rename means the file could not be locked.
			if (!storageFile.renameTo(locked)) {
				return null;
			}
			return locked;
		}
		else {
			return null;
		}
	}

	/**
	 * Detects whether the file has been locked.
	 * 
	 * @return true if file is locked, false otherwise
	 */
	public boolean isLocked() {
		if (storageFile.getName().endsWith("_locked")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the file ID. This is the internal ID and not the same as the
	 * filename on disk.
	 * 
	 * @return file identifier
	 */
	public String getKey() {
		return id;
	}

	/**
	 * Transforms the file information into ORI format.
	 * 
	 * @return file information
	 */
	public ORIStruct toORI() {
		ORIStruct struct = new ORIStruct();
		struct.setString("ID", id);
		struct.setString("Records", Long.toString(records));
		struct.setString("Bytes", Long.toString(bytes));
		struct.setString("Epoch", Long.toString(epoch));
		struct.setString("Cycles", Integer.toString(cycles));
		struct.setString("File", originalFileName);
		struct.setString("Timestamp", Long.toString(lastModified));
		return struct;
	}

	/**
	 * Parses the file name into the relevant information.
	 * 
	 * @param file file name
	 * @throws StorageException if the file name does not have the expected format
	 */
	private void parseFileName(String file) throws StorageException {
		// ID?{OriginalFileName}?NumRecords_Cycles_Epoch, '?' being a single separator character
		try {
			// Example: "7_{in.dat}_120_2_1700" gives id "7", originalFileName "in.dat", records
			// 120, cycles 2, epoch 1700. The separator before "{" and after "}" can be any single
			// character.
			id = file.substring(0, file.indexOf("{")-1);
			originalFileName = file.substring(file.indexOf("{")+1, file.lastIndexOf("}"));
			String temp = file.substring(file.lastIndexOf("}")+2, file.length());
			// Fewer than three "_" parts give IndexOutOfBounds, which is reported as a format
			// error.
			String[] parts = temp.split("_");
			cycles = Integer.parseInt(parts[1]);
			records = Long.parseLong(parts[0]);
			epoch = Long.parseLong(parts[2]);
		}
		catch(NumberFormatException ex) {
			throw new StorageException(new ELMessage("NODEMANAGER10002", file, ex.toString()));
		}
		catch(IndexOutOfBoundsException iobex) {
			throw new StorageException(new ELMessage("NODEMANAGER10002", file, iobex.toString()));
		}
	}
}
