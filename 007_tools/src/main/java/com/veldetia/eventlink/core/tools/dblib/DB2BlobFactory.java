package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.misc.StreamHandler;
import com.ibm.db2.jcc.DB2ConnectionlessBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * DB2 specific Blob Factory.
 */
public class DB2BlobFactory implements BlobFactory {

  public Blob createBlob(File file, Connection conn) throws IOException, SQLException {
    FileInputStream fis = new FileInputStream(file);
    try {
      // create new connection independent Blob from an empty array and write the file contents into it
      DB2ConnectionlessBlob blob = new DB2ConnectionlessBlob(new byte[0]);
      OutputStream os = blob.setBinaryStream(1);
      StreamHandler sHandler = new StreamHandler(fis);
      // Copies exactly file.length() bytes as measured at this point.
      sHandler.copy(os, file.length());

      System.out.println("Written " + file.length() + " bytes.");

      os.flush();
      // The stream is closed before returning so the written bytes are in the Blob.
      os.close();

      return blob;

    } finally {
      // close the file input stream
      try {
        // A close failure is only printed, so it cannot hide the returned Blob or an earlier
        // exception.
        fis.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
