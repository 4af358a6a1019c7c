package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file whole into the bytes of a blob column, and gives a blob's bytes back as a stream.
 */
@ExcludeObfuscate
public class BlobContentServiceImpl implements BlobContentService {

	public byte[] writeFileToBytes(File file) throws IOException, FileNotFoundException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public InputStream blobToStream(byte[] blob) {
		return new ByteArrayInputStream(blob);
	}
}
