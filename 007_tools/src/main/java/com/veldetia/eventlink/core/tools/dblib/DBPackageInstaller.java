package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;

import java.io.File;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Logger;

/**
 * A utility class to install package contents into the DB.
 */
public class DBPackageInstaller {
    /**
     * Installs the contents of a package into the application, configuration, library, node or
     * group tables, all keyed by a version ID. Every method works on a connection opened by the
     * caller and never commits it. Transaction boundaries belong to the caller.
     */
    private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");
    private BlobFactory blobFactory;
    
    /**
     * A constructor of the DBPackageInstaller.
     * 
     * @param blobFactory The {@link BlobFactory} used to create BLOB objects for the database connection.
     */
    public DBPackageInstaller(BlobFactory blobFactory) {
        // The factory is used for every doc and file content column. It must be able to create
        // blobs for the connections passed to the install methods.
        this.blobFactory = blobFactory;
    }
    
    /**
     * Installs messages to the DB.
     * 
     * @param conn The opened DB connection where to install the messages.
     * @param table The item type ("app", "cfg" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install the messages.
     * @param messages The DBStruct structures containing message information.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    protected void installMessages(Connection conn, String table, int versionID,  List<DBStruct> messages) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";

        // Any table value other than "app" or "cfg" selects the library table, so an unexpected
        // item type is silently written as library data.
        if (table.equals("app")) {
            sql = "insert into el_application_messages (AppVersionID, Key, Type, Message, Explanation) values (?, ?, ?, ?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_configuration_messages (CfgVersionID, Key, Type, Message, Explanation) values (?, ?, ?, ?, ?)";
        } else {
            sql = "insert into el_library_messages (LibVersionID, Key, Type, Message, Explanation) values (?, ?, ?, ?, ?)";
        }

        try {
            // One prepared statement is reused for all rows, and each row is executed separately.
            // If a row fails, the earlier rows have already been executed on the connection.
            // Committing or rolling back is left to the caller.
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < messages.size(); i++) {
                DBStruct msg = messages.get(i);
                pstmt.setInt(1, versionID);
                // Each message row copies Key, Type, Message and Explanation as strings under the
                // given versionID. Missing fields are passed as whatever getString returns.
                pstmt.setString(2, msg.getString("Key"));
                pstmt.setString(3, msg.getString("Type"));
                pstmt.setString(4, msg.getString("Message"));
                pstmt.setString(5, msg.getString("Explanation"));
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            // Only the statement text and the exception are logged; bound values are not included.
            // The caller receives a DBException carrying the SQL error text.
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            // Close failures are ignored so they cannot replace an exception already propagating
            // from the try block.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }
    
    /**
     * Installs parameters to the DB. Password type ("P") values are encrypted.
     * 
     * @param conn The opened DB connection where to install the parameters.
     * @param table The item type ("app", "cfg", "node", "group" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install the parameters.
     * @param params The DBStruct structures containing parameter value information.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    protected void installParams(Connection conn, String table, int versionID, List<DBStruct> params) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
        String paramValue = "";

        // Any value other than "app", "cfg", "node" or "group" selects the library parameter
        // table.
        if (table.equals("app")) {
            sql = "insert into el_application_params (AppVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags) " +
                  "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_configuration_params (CfgVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags) " + 
                  "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else if (table.equals("node")) {
            sql = "insert into el_node_params (NodeVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags, UserName, ModificationTime, UserComment) " + 
                  "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else if (table.equals("group")) {
            sql = "insert into el_group_params (GroupVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags, UserName, ModificationTime, UserComment) " + 
                  "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else {
            sql = "insert into el_library_params (LibVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags) " + 
                  "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
                        
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                DBStruct param = params.get(i);

                // Values of ValueType "P" are encrypted before storage, but only when non-empty. A
                // null or "" value is stored unchanged, so an unset password stays recognisably
                // unset instead of becoming ciphertext.
                if (param.getString("ValueType").equals("P")) {
                    if ((param.getString("Value") == null) || (param.getString("Value").equals(""))) {
                        paramValue = param.getString("Value");
                    } else {
                        paramValue = AESUtil.encrypt(param.getString("Value"),"");
                    }
                } else {
                    paramValue = param.getString("Value");
                }
                
                pstmt.setInt(1, versionID);
                pstmt.setString(2, param.getString("Parameter"));
                pstmt.setString(3, paramValue);
                pstmt.setString(4, param.getString("Description"));
                pstmt.setString(5, param.getString("ValueType"));
                pstmt.setString(6, param.getString("ValueTypeAttrib"));
                pstmt.setString(7, param.getString("ValueCheckRegexp"));                
                pstmt.setString(8, param.getString("DependentOnParam"));                
                pstmt.setString(9, param.getString("DependentValues"));
                pstmt.setString(10, param.getString("ParameterFlags"));
                
                // Node and group specific params.
                if (table.equals("node") || table.equals("group")) {
                    pstmt.setString(11, param.getString("UserName"));
                    // ModificationTime must be present for node and group rows, since getTime() is
                    // called on the returned date. The Timestamp keeps the millisecond value of
                    // that date.
                    pstmt.setTimestamp(12, new Timestamp(param.getDate("ModificationTime").getTime()));
                    pstmt.setString(13, param.getString("UserComment"));
                }
                
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }
        
    /**
     * Installs docs to the DB.
     * 
     * @param conn The opened DB connection where to install the docs.
     * @param table The item type ("app", "cfg" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install docs.
     * @param replace The parameter indicates whether to delete the existing docs with the same names first.
     * @param docs The DBStruct structures containing docs information.
     * @throws DBException DBException is thrown when DB or I/O errors occur.
     */
    protected void installDocs(Connection conn, String table, int versionID, boolean replace, List<DBStruct> docs) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
        DBStruct dbDoc = null;
        
        if (table.equals("app")) {
            sql = "insert into el_application_docs (AppVersionID, FileName, FileContent) values (?, ?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_configuration_docs (CfgVersionID, FileName, FileContent) values (?, ?, ?)";
        } else {
            sql = "insert into el_library_docs (LibVersionID, FileName, FileContent) values (?, ?, ?)";
        }
         
        try {
            // With replace, existing docs are matched by FileName only within this versionID. Any
            // doc with the same name is removed before the new content is inserted.
            if (replace) {
                deleteDocs(conn, table, versionID, docs);
            }
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < docs.size(); i++) {
                dbDoc = docs.get(i);
                // The file on disk is located by joining AbsolutePath and FileName with the
                // platform separator. Only FileName is stored, so the absolute location never
                // reaches the table.
                File doc = new File(dbDoc.getString("AbsolutePath") + File.separator + dbDoc.getString("FileName"));
                pstmt.setInt(1, versionID);
                pstmt.setString(2, dbDoc.getString("FileName"));
                Blob blob = blobFactory.createBlob(doc,conn);
                pstmt.setBlob(3, blob);
                pstmt.executeUpdate();
           }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } catch (IOException ioe) {
            // I/O errors while reading a doc are wrapped as a DBException. Unlike the file
            // install, no rollback is attempted here.
            throw new DBException(new ELMessage("SYSTEMTOOLS58032", ioe.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }
    
    /**
     * Installs files to the DB.
     * 
     * @param conn The opened DB connection where to install the files.
     * @param table The item type ("app", "cfg" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install files.
     * @param replace The parameter indicates whether to delete the existing matching files first.
     * @param files The DBStruct structures containing files information.
     * @throws DBException DBException is thrown when DB, I/O or file errors occur.
     */
    protected void installFiles(Connection conn, String table, int versionID, boolean replace, List<DBStruct> files) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
        String digestString = null;
        DBStruct dbFile = null;
        File file = null;
        
        if (table.equals("app")) {
            sql = "insert into el_application_files (AppVersionID, FileName, FilePath, OS, CheckSum, ExportPath, FileContent) " +
                  "values (?, ?, ?, ?, ?, ?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_configuration_files (CfgVersionID, FileName, FilePath, OS, CheckSum, Editable, ExportPath, FileContent) " +
                  "values (?, ?, ?, ?, ?, ?, ?, ?)";
        } else {
            sql = "insert into el_library_files (LibVersionID, FileName, FilePath, OS, CheckSum, ExportPath, FileContent) " +
                  "values (?, ?, ?, ?, ?, ?, ?)";
        }
        
        String fileName = "";
        try {
            // Deletion happens before preparing the insert and on the same connection, so the
            // delete and the inserts share one transaction. Existing rows are matched on FileName,
            // FilePath and OS together. A file with the same name under another path or OS is
            // kept.
            if (replace) {
                deleteFiles(conn, table, versionID, files);
            }
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < files.size(); i++) {
                dbFile = files.get(i);
                // fileName is kept outside the loop so the error handlers can report the path of
                // the file that failed.
                fileName = dbFile.getString("AbsolutePath") + File.separator + dbFile.getString("FileName");
                file = new File(fileName);
                
                // Zero byte files are rejected.
                if (file.length() == 0) {
                    throw new DBException(new ELMessage("SYSTEMTOOLS58041", fileName));
                }

                // Calculate the checksum of the file
                digestString = FileOperations.calculateChecksum(file);
                
                // The position counter is needed because the configuration table has an extra
                // Editable column. For "app" and other tables there are 7 placeholders, with
                // FileContent at 7. For "cfg" there are 8, with Editable at 6, ExportPath at 7 and
                // FileContent at 8.
                int paramIndex = 1;
                pstmt.setInt(paramIndex++, versionID);
                pstmt.setString(paramIndex++, dbFile.getString("FileName"));
                pstmt.setString(paramIndex++, dbFile.getString("FilePath"));
                pstmt.setString(paramIndex++, dbFile.getString("OS"));
                pstmt.setString(paramIndex++, digestString);
                
                // Only configuration files have the Editable column.
                if (table.equals("cfg")) {
                    pstmt.setString(paramIndex++, dbFile.getString("Editable"));
                }
                
                pstmt.setString(paramIndex++, dbFile.getString("ExportPath"));
                
                //file content
                Blob blob = blobFactory.createBlob(file,conn);
                pstmt.setBlob(paramIndex++, blob);
                                
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } catch (IOException ioe) {
            // This rolls back everything done on the connection since the last commit. That
            // includes the deletes from replace and the rows inserted for earlier files. A failing
            // rollback is ignored so that the original file error is the one reported.
            try {
                conn.rollback();
            } catch (SQLException ign) {          
            }
            throw new DBException(new ELMessage("SYSTEMTOOLS58032", fileName, ioe.toString()));        
        } catch (FileException fe) {
            // FileException comes from the checksum calculation. The handling matches the I/O
            // case: the transaction is rolled back and the failing path is reported.
            try {
                conn.rollback();
            } catch (SQLException ign) {          
            }
            throw new DBException(new ELMessage("SYSTEMTOOLS58033", fileName, fe.toString()));        
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }

    /**
     * Deletes docs from the DB.
     * 
     * @param conn The opened DB connection from where to delete the docs.
     * @param table The item type ("app", "cfg" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) which docs to delete.
     * @param docs The DBStruct structures containing docs information for deletion.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    private void deleteDocs(Connection conn, String table, int versionID, List<DBStruct> docs) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
        
        if (table.equals("app")) {
            sql = "delete from el_application_docs where AppVersionID=? and FileName=?";
        } else if (table.equals("cfg")) {
            sql = "delete from el_configuration_docs where CfgVersionID=? and FileName=?";
        } else {
            sql = "delete from el_library_docs where LibVersionID=? and FileName=?";
        }
        
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < docs.size(); i++) {
                DBStruct doc = docs.get(i);
                pstmt.setInt(1, versionID);
                pstmt.setString(2, doc.getString("FileName"));
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }      
    }    

    /**
     * Deletes files from the DB.
     * 
     * @param conn The opened DB connection from where to delete the files.
     * @param table The item type ("app", "cfg" or other for library) selecting the target table.
     * @param versionID The versionID (item identification number in the DB) which files to delete.
     * @param files The DBStruct structures containing files information for deletion.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    public void deleteFiles(Connection conn, String table, int versionID, List<DBStruct> files) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
        
        if (table.equals("app")) {
            sql = "delete from el_application_files where AppVersionID=? and FileName=? and FilePath=? and OS=?";
        } else if (table.equals("cfg")) {
            sql = "delete from el_configuration_files where CfgVersionID=? and FileName=? and FilePath=? and OS=?";
        } else {
            sql = "delete from el_library_files where LibVersionID=? and FileName=? and FilePath=? and OS=?";
        }
        
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < files.size(); i++) {
                DBStruct file = files.get(i);
                pstmt.setInt(1, versionID);
                pstmt.setString(2, file.getString("FileName"));
                pstmt.setString(3, file.getString("FilePath"));
                pstmt.setString(4, file.getString("OS"));
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }    
    
    /**
     * Installs library dependencies to the DB.
     * 
     * @param conn The opened DB connection where to install libs.
     * @param table The item type ("app", "cfg" or "lib") selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install libs.
     * @param libs The DBStruct structures containing libs information.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    protected void installLibs(Connection conn, String table, int versionID, List<DBStruct> libs) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
               
        if (table.equals("app")) {
            sql = "insert into el_libs_in_apps (AppVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact) " +
                  "values (?, ?, ?, ?, ?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_libs_in_cfgs (CfgVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact) " +
                  "values (?, ?, ?, ?, ?, ?)";
        } else if (table.equals("lib")) {
            sql = "insert into el_libs_in_libs (LibVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact) " +
                  "values (?, ?, ?, ?, ?, ?)";
        }
        
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < libs.size(); i++) {
                DBStruct lib = libs.get(i);
                pstmt.setInt(1, versionID);
                // The package field names differ from the column names: Name goes to LibName and
                // VersionExact goes to LibVersionExact. The minimum version parts are read as
                // ints.
                pstmt.setString(2, lib.getString("Name"));                
                pstmt.setInt(3, lib.getInt("MinVersionMajor"));
                pstmt.setInt(4, lib.getInt("MinVersionMinor"));
                pstmt.setInt(5, lib.getInt("MinVersionDefect"));
                pstmt.setString(6, lib.getString("VersionExact"));                
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }
    
    /**
     * Installs audit keys to the DB.
     * 
     * @param conn The opened DB connection where to install audit keys.
     * @param table The item type ("app", "cfg" or "lib") selecting the target table.
     * @param versionID The versionID (item identification number in the DB) where to install audit keys.
     * @param auditKeys The DBStruct structures containing audit key information.
     * @throws DBException DBException is thrown when DB errors occur.
     */
    protected void installAuditKeys(Connection conn, String table, int versionID, List<DBStruct> auditKeys) throws DBException {
        PreparedStatement pstmt = null;
        String sql = "";
               
        if (table.equals("app")) {
            sql = "insert into el_application_auditkeys (AppVersionID, AuditKey) values (?, ?)";
        } else if (table.equals("cfg")) {
            sql = "insert into el_configuration_auditkeys (CfgVersionID, AuditKey) values (?, ?)";
        } else if (table.equals("lib")) {
            sql = "insert into el_library_auditkeys (LibVersionID, AuditKey) values (?, ?)";
        }
         
        try {       
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < auditKeys.size(); i++) {
                DBStruct auditKey = auditKeys.get(i);
                pstmt.setInt(1, versionID);
                // One row is inserted per audit key. Duplicates in the list are passed to the
                // database as separate inserts.
                pstmt.setString(2, auditKey.getString("AuditKey"));
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("Statement (" + sql + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }   
            } catch (SQLException ign) {          
            }
        }
    }
}
