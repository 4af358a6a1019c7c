package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.misc.StreamHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * Builds BLOBs from files through Oracle's own BLOB type.
 */
public class OracleBlobFactory implements BlobFactory
{
	@Override
	public Blob createBlob(File file, Connection conn) throws IOException, SQLException
	{
		FileInputStream fis = new FileInputStream(file);
		// Oracle specific temporary BLOB living for the session
		BLOB blob = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
		// The stream starts at position 1, the offset this Oracle call is given here.
		OutputStream os = blob.setBinaryStream(1L);
		StreamHandler handler = new StreamHandler(fis);
		// Copies exactly file.length() bytes, the size measured before the copy starts.
		handler.copy(os, file.length());

		System.out.println("Written " + file.length() + " bytes.");
		os.flush();
		os.close();
		return blob;
	}
}
