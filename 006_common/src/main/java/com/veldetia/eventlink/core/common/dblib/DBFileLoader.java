package com.veldetia.eventlink.core.common.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Moves node configuration, application and doc files between the database and a local directory.
 */
public class DBFileLoader {

	private File directory;

	public DBFileLoader(File dir) {
		this.directory = dir;
	}


	/**
	 * Leaves directory null, so File(directory, name) resolves names against the working
	 * directory.
	 */
	public DBFileLoader() {
	}


	/**
	 * Loads applications, configurations to a node database.
	 * Checks configuration demand to export applications.
	 * @param conn eventlink datbase connection
	 * @param nodeVersionID corresponding node version for data to be synchronized to in database
	 */
	protected DBStruct loadNodeAppAndCfg(Connection conn, int nodeVersionID) throws DBException {
		Statement stmt = null;
		ResultSet result = null;
		String sql = "";
		try{
			stmt = conn.createStatement();

			result = stmt.executeQuery(sql);
			if(result.next()){

			}
			return null;
		}
		catch(SQLException e){
			throw new DBException(new ELMessage("COMMON98005", e.toString()));
		}
		finally{
			if(result != null){
				try{ result.close(); }
				catch(SQLException ign){}
			}
			if(stmt != null){
				try{ stmt.close(); }
				catch(SQLException ign){}
			}
			if(conn != null){
				try{ conn.close(); }
				catch(SQLException ign){}
			}
		}
	}


	/**
	 * Loads node config and application files from database from config and app version
	 * @param pkgName configuration package name
	 * @param pkgVersion configuration package version
	 * @param os operating system of the files
	 */
	public void loadFiles(String pkgName, String pkgVersion, String os) throws DBException{

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		String sql = "";

		try{
			// get node config files first
			sql = "select filename, checksum, os from el_node_config_files where PkgName = ? and PkgVersion = ? and " + 
				"(OS = ? or OS = '*')";

			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgName);
			stmt.setString(2, pkgVersion);
			stmt.setString(3, os);

			result = stmt.executeQuery();
			while(result.next()){
				// if file does exists check the checksum, if not (eg. new file)
				// load from db
				String fileName = result.getString("FileName");
				String checksum = result.getString("CheckSum");
				String tmpOS = result.getString("OS");

				// File names come from the database and are resolved under directory as given.
				File file = new File(directory, fileName);
				boolean fileMissingOrInvalid = true;

				if(file.exists()){
					// Exec rights are added before the checksum, the same order loadFile uses, so
					// both sides compare the same file state.
					FileOperations.addExecRights(file);
					String checksum2 = FileOperations.calculateChecksum(file);
					// A null checksum in the row throws NullPointerException here.
					fileMissingOrInvalid = !checksum.equals(checksum2);
				}

				if (fileMissingOrInvalid) {
					// file missing or checksums do not match, reload file from db
					loadConfigPackageFile(pkgName, pkgVersion, fileName, tmpOS);
				}
			}

			// Closed before the second query because both loops reuse the result and stmt
			// variables.
			try{ result.close(); }
			catch(SQLException ign){}
			try{ stmt.close(); }
			catch(SQLException ign){}

			// get application files for the given config name, version, os
			sql = "select eaf.appname, eaf.appversion, eaf.filename, eaf.checksum, eaf.OS from el_node_config_versions encv,el_application_files eaf where encv.pkgname=?"
				+ " and encv.pkgversion=?" 
				+ " and encv.appname=eaf.appname and " +
				"encv.appversion=eaf.appversion and (OS = ?"
				+ " or OS = '*')";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, pkgName);
			stmt.setString(2, pkgVersion);
			stmt.setString(3, os);

			result = stmt.executeQuery();
			while(result.next()){
				// if file does exists check the checksum, if not (eg. new file)
				// load from db
				String fileName = result.getString("FileName");
				String checksum = result.getString("CheckSum");
				String appName = result.getString("AppName");
				String appVersion = result.getString("AppVersion");
				String tmpOS = result.getString("OS");

				File file = new File(directory, fileName);
				boolean fileMissingOrInvalid = true;

				if(file.exists()){
					FileOperations.addExecRights(file);
					String checksum2 = FileOperations.calculateChecksum(file);
					fileMissingOrInvalid = !checksum.equals(checksum2);
				}

				if (fileMissingOrInvalid) {
					// file missing or checksums do not match, reload file from db
					loadApplicationPackageFile(appName, appVersion, fileName, tmpOS);
				}
			}
		}
		catch(DBException e){
			e.printStackTrace();
			throw e;
		}
		catch(FileException e){
			e.printStackTrace();
			// Unlike the other handlers, this wraps the original message with COMMON98004 added.
			throw new DBException(new ELMessage(e.getMsg(),"COMMON98004"));
		}
		catch(DBConnectionPoolException e){
			throw new DBException(new ELMessage("COMMON98004", e.getMessage()));
		}
		catch(SQLException e){
			throw new DBException(new ELMessage("COMMON98005", e.getMessage()));
		}
		finally{
			if(result != null){
				try{ result.close(); }
				catch(SQLException ign){}
			}
			if(stmt != null){
				try{ stmt.close(); }
				catch(SQLException ign){}
			}
			if(conn != null){
				try{ conn.close(); }
				catch(SQLException ign){}
			}
		}
	}



	/**
	 * Loads a config package file from the database to the given directory
	 * @param pkgName configuration package name
	 * @param pkgVersion configuration package version
	 * @param fileName fileName for the content in database
	 * @param os operating system of the file
	 */
	public void loadConfigPackageFile(String pkgName, String pkgVersion, String fileName, String os) throws DBException{
		// A matching config row is looked up by OS as returned from the listing, so a '*' row is
		// fetched with OS '*'.
		String sql = "select filecontent, checksum from el_node_config_files where PkgName = ? and PkgVersion = ? and " + "FileName = ?"
			+ " and OS = ?";

		File file = new File(directory, fileName);

		try{
			loadFile(sql, new String[] {pkgName, pkgVersion, fileName, os}, file, true);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98006", fileName));
		}
	}


	/**
	 * Loads an application file from the database to the given directory
	 * @param appName application name
	 * @param appVersion application version
	 * @param fileName fileName for the content in database
	 * @param os operating system of the file
	 */
	public void loadApplicationPackageFile(String appName, String appVersion, String fileName, String os) throws DBException{
		String sql = "select filecontent, checksum from el_application_files where AppName = ? and AppVersion = ? and " + "FileName = ?"
			+ " and OS = ?";

		File file = new File(directory, fileName);

		try{
			loadFile(sql, new String[] {appName, appVersion, fileName, os}, file, true);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98006", fileName));
		}
	}


	/**
	 * Loads a config doc file from the database to the given directory
	 * @param pkgName configuration package name
	 * @param pkgVersion configuration package version
	 * @param fileName fileName for the content in database
	 */
	public void loadConfigDocFile(String pkgName, String pkgVersion, String fileName) throws DBException{
		String sql = "select filecontent from el_node_config_docs where PkgName = ? and PkgVersion = ?"
				+ " and " + "FileName = ?";

		File file = new File(directory, fileName);

		try{
			loadFile(sql, new String[] {pkgName, pkgVersion, fileName}, file, false);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98006", fileName));
		}
	}


	/**
	 * Loads an application doc file from the database to the given directory
	 * @param appName application name
	 * @param appVersion application version
	 * @param fileName fileName for the content in database
	 */
	public void loadApplicationDocFile(String appName, String appVersion, String fileName) throws DBException{
		String sql = "select filecontent from el_application_docs where AppName = ? and AppVersion = ?"
				+ " and FileName = ?";

		File file = new File(directory, fileName);

		try{
			loadFile(sql, new String[] {appName, appVersion, fileName}, file, false);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98006", fileName));
		}
	}


	/**
	 * Loads a file from the database to the given directory
	 * @param sql database query to get one row containing the file content and checksum
	 * @param file the file object to write the data to
	 * @param chkSum whether to verify the checksum after writing the file content
	 */
	private void loadFile(String sql, File file, boolean chkSum) throws DBException{
		loadFile(sql, new String[0], file, chkSum);
	}


	/**
	 * Loads a file from the database to the given directory
	 * @param sql database query to get one row containing the file content and checksum
	 * @param params values bound to the query parameters in order
	 * @param file the file object to write the data to
	 * @param chkSum whether to verify the checksum after writing the file content
	 */
	private void loadFile(String sql, String[] params, File file, boolean chkSum) throws DBException{

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		String checksum = null;
		String checksum2 = null;
		try{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}

			result = stmt.executeQuery();
			// When no row matches nothing is written, and a requested checksum check then fails
			// against a null expected value or a missing file.
			if(result.next()){
				// write content
				BufferedInputStream in = new BufferedInputStream(result.getBinaryStream(1));
				// Overwrites any existing file; the streams are not closed if the copy throws.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				int length;
				byte[] buffer = new byte[1024];
				while((length = in.read(buffer)) != -1){
					out.write(buffer, 0, length);
				}
				out.flush();        
				out.close();
				in.close();   
				
				if (chkSum) {
					// Column 2 is read only when checking, so doc queries may select just the
					// content column.
					checksum = result.getString(2);
				}
			}
			
			if (chkSum) {
				// Rights are set before hashing so the result matches the checks in loadFiles.
				FileOperations.addExecRights(file);
				// checksum on the file
				checksum2 = FileOperations.calculateChecksum(file);
				// checksum2 is the receiver, so a null expected checksum yields a mismatch, not a
				// NullPointerException.
				if(!checksum2.equals(checksum)){
					throw new DBException(new ELMessage("COMMON98018", checksum, checksum2));
				}
			}
		}
		catch(FileNotFoundException e){
			throw new DBException(new ELMessage("COMMON98019", file.getName(), e.getMessage()));
		}
		catch(IOException e){
			throw new DBException(new ELMessage("COMMON98020", e.getMessage()));
		}
		catch(DBConnectionPoolException e){
			throw new DBException(new ELMessage("COMMON98004", e.getMessage()));
		}
		catch(SQLException e){
			throw new DBException(new ELMessage("COMMON98005", e.getMessage()));
		}
		catch(FileException e){
			throw new DBException(new ELMessage("COMMON98022", e.getMessage()));
		}
		finally{
			if(result != null){
				try{ result.close(); }
				catch(SQLException ign){}
			}
			if(stmt != null){
				try{ stmt.close(); }
				catch(SQLException ign){}
			}
			if(conn != null){
				try{ conn.close(); }
				catch(SQLException ign){}
			}
		}
	}


	/**
	 * Reads a file and stores it into the eventlink database.
	 * @param appName  given file's related application name
	 * @param appVersion related application version
	 * @param appFile the file
	 * @param os filed value for the database
	 * @param conn database connection
	 */
	public void addAppFile(String appName, String appVersion, File appFile, String os, Connection conn) throws DBException{
		String sql = "insert into el_application_files(appname, appversion, filename, os, filecontent, checksum) values("
			+ "?,?,?,?,?, ?)";
		
		try{
			addFile(sql, new String[] {appName, appVersion, appFile.getName(), os}, appFile, conn, true);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98023"));
		}
	}

	
	/**
	 * Reads a file and stores it into the eventlink database.
	 * @param confName configuration package name
	 * @param confVersion configuration package version
	 * @param confFile the file
	 * @param os filed value for the database
	 * @param editable editable flag value for the database
	 * @param conn database connection
	 */
	public void addConfFile(String confName, String confVersion, File confFile, String os, String editable, Connection conn) throws DBException{
		String sql = "insert into el_node_config_files(pkgname, pkgversion, filename, os, editable, filecontent, checksum) values("
			+ "?,?,?,?,?,?, ?)";
		
		try{
			addFile(sql, new String[] {confName, confVersion, confFile.getName(), os, editable}, confFile, conn, true);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98023", confFile.getName()));
		}
	}

	
	/**
	 * Reads a file and stores it into the eventlink database.
	 * @param docName application name
	 * @param docVersion application version
	 * @param docFile the file
	 * @param conn database connection
	 */
	public void addAppDocFile(String docName, String docVersion, File docFile, Connection conn) throws DBException{
		String sql = "insert into el_application_docs(appname, appversion, filename, filecontent) values("
			+ "?,?,?,?)";
		
		try{
			addFile(sql, new String[] {docName, docVersion, docFile.getName()}, docFile, conn, false);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98023"));
		}
	}

	
	/**
	 * Reads a file and stores it into the eventlink database.
	 * @param docName configuration package name
	 * @param docVersion configuration package version
	 * @param docFile the file
	 * @param conn database connection
	 */
	public void addConfDocFile(String docName, String docVersion, File docFile, Connection conn) throws DBException{
		String sql = "insert into el_node_config_docs(pkgname, pkgversion, filename, filecontent) values("
			+ "?,?,?,?)";
		
		try{
			addFile(sql, new String[] {docName, docVersion, docFile.getName()}, docFile, conn, false);
		}
		catch(DBException e){
			throw new DBException(new ELMessage(e.getMsg(), "COMMON98023"));
		}
	}
	
	
	/**
	 * Executes the given insert statement with the file content as first parameter
	 * and, if requested, the file checksum as second parameter.
	 */
	public void addFile(String sql, File file, Connection conn, boolean checksum) throws DBException{
		addFile(sql, new String[0], file, conn, checksum);
	}


	/**
	 * Executes the given insert statement with the given values as leading parameters,
	 * followed by the file content and, if requested, the file checksum.
	 */
	private void addFile(String sql, String[] params, File file, Connection conn, boolean checksum) throws DBException{
		PreparedStatement pstmt = null;
		FileInputStream fis = null;
		String digestString = null;

		try{
			if (checksum) {
				// The checksum is taken before reading the content, so the file should not change
				// in between.
				digestString = FileOperations.calculateChecksum(file);
			}

			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			fis = new FileInputStream(file);
			// The length is cast to int, so files of 2 GB or more overflow it.
			pstmt.setBinaryStream(params.length + 1, fis, (int) file.length());
			if (checksum) {
				pstmt.setString(params.length + 2, digestString);				
			}
			pstmt.executeUpdate();
		}
		catch(FileNotFoundException e){
			// a missing file is silently skipped
		}
		catch(FileException e){
			throw new DBException(new ELMessage("COMMON98022", e.toString()));
		}
		catch(SQLException e){
			// Rolls back the caller's whole transaction, not just this insert.
			try{
				conn.rollback();
				throw new DBException(new ELMessage("COMMON98005", e.toString()));
			}
			catch(SQLException e2){
				// If the rollback fails, its error replaces the original insert error.
				throw new DBException(new ELMessage("COMMON98005", e2.toString()));
			}
		}
		finally{
			if(fis != null){
				try{ fis.close(); }
				catch(IOException ign){}
			}
			if(pstmt != null){
				try{ pstmt.close(); }
				catch(SQLException ign){}
			}
		}
	}

}
