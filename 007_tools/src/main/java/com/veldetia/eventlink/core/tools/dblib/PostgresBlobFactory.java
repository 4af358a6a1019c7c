package com.veldetia.eventlink.core.tools.dblib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * PostgreSQL specific Blob Factory: a connection independent Blob holding the file's bytes, which
 * the driver writes as the oid large object of the FileContent column (the installers run with
 * autocommit off, as large objects need).
 */
public class PostgresBlobFactory implements BlobFactory {

  public Blob createBlob(File file, Connection conn) throws IOException, SQLException {
    // The whole file is read into memory, so the Blob does not depend on the connection; a missing
    // or unreadable file throws IOException here.
    Blob blob = new SerialBlob(Files.readAllBytes(file.toPath()));
    // The count reported is the file's length on disk.
    System.out.println("Written " + file.length() + " bytes.");
    return blob;
  }
}
