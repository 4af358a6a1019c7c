/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a random access file that reads lines through a buffer.
 */
package com.veldetia.cs.util.io;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reading lines moves the file pointer ahead of the lines returned, by up to one buffer.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private final byte[] buffer = new byte[8192];
	private int position;
	private int length;

	public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}

	/**
	 * The next line in the platform charset, or null at the end of the file.
	 *
	 * @param stripEol true to leave out the line's terminator ("\n" or "\r\n")
	 */
	public String getNextLine(boolean stripEol) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (true) {
			if (position == length) {
				length = read(buffer);
				position = 0;
				if (length <= 0) {
					length = 0;
					return line.size() == 0 ? null : line.toString();
				}
			}
			byte b = buffer[position++];
			if (b == '\n') {
				String text = line.toString();
				if (!stripEol) {
					return text + "\n";
				}
				return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
			}
			line.write(b);
		}
	}
}
