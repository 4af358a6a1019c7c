package com.veldetia.eventlink.core.nodemanager.service;

import com.google.common.io.Files;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file whole into the bytes of a blob column, and gives a blob's bytes back as a stream.
 */
@ExcludeObfuscate
public class BlobContentServiceImpl implements BlobContentService {

	public byte[] writeFileToBytes(File file) throws IOException, FileNotFoundException {
		// Reads the whole file into memory, so the file size is bounded by the heap.
		return Files.toByteArray(file);
	}

	public InputStream blobToStream(byte[] blob) {
		// The stream reads the given array without copying it, so later changes to the array show
		// in the stream. A null blob throws NullPointerException.
		return new ByteArrayInputStream(blob);
	}
}
