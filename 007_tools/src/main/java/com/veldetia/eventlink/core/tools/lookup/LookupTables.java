package com.veldetia.eventlink.core.tools.lookup;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementations move lookup table data between files and the database through a caller-supplied
 * connection.
 */
public interface LookupTables {
    
    /**
     * Imports the lookup table data into the database from a file.
     * @param lookupFile                    the lookup file
     * @param conn                          the database connection
     * @throws IOException                  if I/O error occurs
     * @throws SQLException                 if database error occurs
     */
    boolean importLookupFile(File lookupFile, Connection conn) throws IOException, SQLException;
    
    /**
     * Exports the lookup tables data into files.
     * @param conn                          the database connection
     * @throws IOException                  if I/O error occurs
     * @throws SQLException                 if database error occurs
     */
    boolean exportLookupFile(Connection conn) throws IOException, SQLException;


}
