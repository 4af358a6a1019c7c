package com.veldetia.eventlink.core.tools.dblib;

import java.io.File;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory interface that is used to create new Blob objects to be included in the installed objects.
 */
public interface BlobFactory {

  /**
   * Implementations read the whole file into the returned Blob; conn is passed for factories that
   * need it.
   */
  public Blob createBlob(File file, Connection conn) throws IOException, SQLException;
}
