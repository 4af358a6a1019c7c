/*
 * Declares conversion between files, byte arrays and input streams; CorrectionServiceImpl reads
 * rule files into bytes through writeFileToBytes.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface BlobContentService {

	public byte[] writeFileToBytes(File file) throws IOException, FileNotFoundException;
	
	public InputStream blobToStream(byte[] blob);
}
