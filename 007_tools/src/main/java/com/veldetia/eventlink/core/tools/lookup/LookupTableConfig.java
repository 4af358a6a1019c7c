/*
 * Copies the lookup configuration between four database tables and a comma-separated text file, in
 * both directions. Export locks all four tables, writes each one as a '#NAME:columns' header
 * followed by one line per row into a file in the working directory, and returns that file's name.
 * Import locks the same tables, reads such a file section by section, and replaces or inserts rows
 * in a single transaction. Both paths commit the lock step on its own, check that every lock is
 * held, and release the locks in finally. A data source must be present, from the no-argument
 * constructor or setDataSource, before either path runs.
 */
package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LookupTableConfig implements LookupServerService {
    
    private static final Logger logger = Logger.getLogger(LookupTableConfig.class
            .getName());

    /**
     * Table names are used both as the SQL table names and as the section names in the file, so
     * import recognises a section only when its header holds exactly one of these strings.
     */
    private static final String TABLE_LOOKUPTABLE_REGISTER = "LOOKUPTABLE_REGISTER";
    private static final String TABLE_LOOKUPTABLE_TYPE = "LOOKUPTABLE_TYPE";
    private static final String TABLE_LOOKUP_SERVERS = "LOOKUP_SERVERS";
    private static final String TABLE_LOOKUPSERVER_TABLES = "LOOKUPSERVER_TABLES";

    /**
     * Each column list has two jobs: it follows the table name in the export header line, and its
     * order is the order of the insert parameters on import, so a data line's fields must appear
     * in this order.
     */
    private static final String COLUMNS_LOOKUPTABLE_REGISTER = "lookuptable_name,source,is_file,load,state,updated,flags,description,load_duration";
    private static final String COLUMNS_LOOKUPTABLE_TYPE = "lookuptable_name,column_name,column_order,column_type,column_mode";
    private static final String COLUMNS_LOOKUP_SERVERS = "lookupserver_name,ip_address,port_number";
    private static final String COLUMNS_LOOKUPSERVER_TABLES = "lookupserver_name,lookuptable_name";

    /**
     * Stays null after the boolean constructor until setDataSource is called; import and export
     * both call getConnection on it first.
     */
    protected LookupDataSource dataSource=null;


    /**
     * Shared by export formatting and import parsing, so an exported 'updated' value reads back
     * with whole-second precision and any milliseconds are lost.
     */
    private static SimpleDateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The list holds all four tables, so both directions lock, check and release the whole set
     * together rather than table by table.
     */
    private static final List<String> TABLE_NAME_LIST = new ArrayList<String>();

    static {
        TABLE_NAME_LIST.add(TABLE_LOOKUPTABLE_REGISTER);
        TABLE_NAME_LIST.add(TABLE_LOOKUPTABLE_TYPE);
        TABLE_NAME_LIST.add(TABLE_LOOKUP_SERVERS);
        TABLE_NAME_LIST.add(TABLE_LOOKUPSERVER_TABLES);
    }
    
	/**
	 * Opens the lookup data source at once; a SQLException from it is logged and turned into a
	 * ToolException, so a constructed object always has a data source.
	 */
	public LookupTableConfig() throws ToolException
	{
		try
		{
			// obtain the lookup data sources
			dataSource = new LookupDataSource();					
		}
		catch (SQLException e)
		{
			// Logs the message of the cause when there is one, otherwise the exception's own
			// message; the thrown ToolException carries the outer message in both cases.
			logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
			throw new ToolException(new ELMessage("SYSTEMTOOLS63002",e.getMessage()));
		}		
	}
	
	/**
	 * Imports a file in the format written by exportLookupServerConfigurations. All four tables are locked
	 * for the whole run, and the locks are released in finally whatever the outcome.
	 */
	public boolean importLookupServerConfig(File importFile)  throws ToolException
	{		
		logger.log(Level.FINE,"Attempt to import Lookup Configuration using file[{0}]",importFile.getAbsolutePath());
		Connection conn = null;
		PreparedStatement pstmtInsert = null;
		PreparedStatement pstmtCheck = null;
		PreparedStatement pstmtDelete1 = null;
		PreparedStatement pstmtDelete2 = null;
		ResultSet result = null;		
		
		// Every insert takes its column list from the constants above, so the number of '?'
		// markers must match the number of columns listed there: nine, five, three and two.
		String insertTables = "insert into " + TABLE_LOOKUPTABLE_REGISTER + " ("+COLUMNS_LOOKUPTABLE_REGISTER+") " +
				          "values(?,?,?,?,?,?,?,?,?)";	
		String insertTypes = "insert into " + TABLE_LOOKUPTABLE_TYPE + "("+COLUMNS_LOOKUPTABLE_TYPE+") "+ 
				          "values(?,?,?,?,?)";
		String insertServers = "insert into " + TABLE_LOOKUP_SERVERS + "("+COLUMNS_LOOKUP_SERVERS+") " +
				           "values(?,?,?)";
		String insertServerTables = "insert into " + TABLE_LOOKUPSERVER_TABLES +"("+COLUMNS_LOOKUPSERVER_TABLES+") "+ 
				           "values (?,?)";
		// Check and delete statements for the register and server sections, used to replace an
		// existing entry before its new row is inserted.
		String checkTable = "select * from " + TABLE_LOOKUPTABLE_REGISTER + " where lookuptable_name = ?";
		String deleteTable = "delete from " + TABLE_LOOKUPTABLE_REGISTER + " where lookuptable_name = ?";
		String deleteServerTable = "delete from " + TABLE_LOOKUPSERVER_TABLES + " where lookuptable_name = ?";
		String checkServer = "select * from " + TABLE_LOOKUP_SERVERS + " where lookupserver_name = ?";		
		String deleteServer = "delete from " + TABLE_LOOKUP_SERVERS + " where lookupserver_name = ?";
											
		BufferedReader in = null;
		FileReader fr = null;
		List<Long> idList = null;
		
		try
		{
			// obtain and prepare the database connection
			conn = dataSource.getConnection();		
			// Auto-commit is off, so every insert and delete of the import stays in one
			// transaction that either commits at the end or is rolled back in a catch.
			conn.setAutoCommit(false);
			logger.finest("Locking tables before process");
			// lock the tables
            idList = LookupTableUtil.lockLookupTable(conn, TABLE_NAME_LIST,"IMP");
            // Commits the lock step as its own transaction, so a later rollback of the import work
            // does not undo it; the locks are removed in finally by unlockLookupTable and a
            // further commit.
            conn.commit();

            // check locks are taken for ALL tables
            if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn,TABLE_NAME_LIST))
            {
                // No catch clause here handles ToolException, so this goes straight through
                // finally, which still releases the ids this call locked before closing the
                // connection.
                throw new ToolException (new ELMessage("SYSTEMTOOLS63000","Table(s) locked by other process."));
            }
            logger.log(Level.FINEST,"Table locked successfully. Begin to read file. IDs are {0}" , idList);

			// now we have to read the file					
			fr = new FileReader(importFile);
			in = new BufferedReader(fr);

			// Lines before the first '#' header, and lines under an unknown header, are read and
			// dropped by the else branches below.
			String str = in.readLine();
			while (str != null)
			{
			    // A blank line throws StringIndexOutOfBoundsException here and in the section
			    // loops, since charAt(0) is read before any other check; that exception rolls
			    // back the open transaction and is then rethrown.
			    if (str.charAt(0)=='#')
			    {
	                // substring(1,end) keeps the text between '#' and the first ':' the export
	                // writes, so for '#LOOKUP_SERVERS:lookupserver_name,ip_address,port_number'
	                // the name compared below is LOOKUP_SERVERS; a header without ':' gives -1
	                // here and substring throws, which rolls the import back.
	                int end = str.indexOf(58);
	                String tableName = str.substring(1,end);
	                if (tableName.equals(TABLE_LOOKUPTABLE_REGISTER))
	                {
	                    // Statements are prepared each time a section header is met, and the
	                    // fields are reassigned, so the finally block closes the ones from the
	                    // last section of each kind.
	                    pstmtInsert = conn.prepareStatement(insertTables);
	                    pstmtCheck = conn.prepareStatement(checkTable);	                    
	                    pstmtDelete1 = conn.prepareStatement(deleteServerTable);
	                    pstmtDelete2 = conn.prepareStatement(deleteTable);	                    

	                    str = in.readLine();
	                    // The loop stops on the next '#' line without consuming it, so str already
	                    // holds that header when the outer loop tests it again; end of file leaves
	                    // str null and ends both loops.
	                    while (str != null && str.charAt(0)!='#')
	                    {
	                        // A line 'T1,src,1,0,2,,3,,40' splits into nine values with "" at
	                        // index 5 and index 7; trailing empty fields would be dropped by
	                        // split, but the export always ends a register line with
	                        // load_duration.
	                        String[] values = str.split(",");

	                        // if the table is already registered, its server
                            // assignments and registration are deleted first
	                        pstmtCheck.setString(1, values[0]);
	                        result = pstmtCheck.executeQuery();
	                        if (result.next())
	                        {	                            
	                            // The table's server assignments are deleted before its register
	                            // row, and both happen inside the same transaction as the insert
	                            // that follows.
	                            pstmtDelete1.setString(1, values[0]);
	                            pstmtDelete1.executeUpdate();
	                            pstmtDelete2.setString(1, values[0]);
	                            pstmtDelete2.executeUpdate();
	                            
	                            System.out.println("Note! Lookup table configuration for '" + values[0] + "' deleted before update.");
	                        }
	                        
	                        pstmtInsert.setString(1, values[0]);
	                        pstmtInsert.setString(2, values[1]);
	                        // A non-numeric field throws NumberFormatException, which is caught as
	                        // a RuntimeException below: the transaction is rolled back and the
	                        // exception is rethrown unwrapped.
	                        pstmtInsert.setInt(3, Integer.parseInt(values[2]));
	                        pstmtInsert.setInt(4, Integer.parseInt(values[3]));
	                        pstmtInsert.setInt(5, Integer.parseInt(values[4]));
	                        Date date; 
                            // An empty 'updated' field, which the export writes when the column is
                            // null, is stored as the time of import instead of null.
                            if (values[5].isEmpty())
                            {
                                date = new Date();
                            }
                            else
                            {
                                // A text the shared format cannot read throws ParseException,
                                // which is caught below and reported as a ToolException after
                                // rollback.
                                date = DB_DATE_FORMATTER.parse(values[5]);
                                if (date == null)
                                {
                                    date = new Date();
                                }
                            }
                            pstmtInsert.setTimestamp(6, new Timestamp(date.getTime()));
	                        
	                        pstmtInsert.setInt(7, Integer.parseInt(values[6]));
	                        // An empty description field is stored as an empty string, so a
	                        // description that was null at export comes back as "" rather than
	                        // null.
	                        pstmtInsert.setString(8, values[7]);
	                        pstmtInsert.setLong(9, Long.parseLong(values[8]));

	                        pstmtInsert.executeUpdate();
	                        str = in.readLine();
	                    }
	                }
	                else if (tableName.equals(TABLE_LOOKUPTABLE_TYPE))
	                {
	                    // Unlike the register and server sections, nothing is checked or deleted
	                    // here; each line is inserted as it stands.
	                    pstmtInsert = conn.prepareStatement(insertTypes);

	                    str = in.readLine();
	                    while (str != null && str.charAt(0)!='#')
	                    {
	                        String[] values = str.split(",");
	                        pstmtInsert.setString(1, values[0]);
	                        pstmtInsert.setString(2, values[1]);
	                        pstmtInsert.setInt(3, Integer.parseInt(values[2]));
	                        pstmtInsert.setInt(4, Integer.parseInt(values[3]));
	                        pstmtInsert.setInt(5, Integer.parseInt(values[4]));

	                        pstmtInsert.executeUpdate();
	                        str = in.readLine();
	                    }
	                }
	                else if (tableName.equals(TABLE_LOOKUP_SERVERS))
	                {
	                    // Only the server row with the same name is deleted before the insert; its
	                    // table assignments in LOOKUPSERVER_TABLES are left untouched.
	                    pstmtInsert = conn.prepareStatement(insertServers);
	                    pstmtCheck = conn.prepareStatement(checkServer);	                    
	                    pstmtDelete1 = conn.prepareStatement(deleteServer);	                    

	                    str = in.readLine();
	                    while (str != null && str.charAt(0)!='#')
	                    {
	                        String[] values = str.split(",");
	                        pstmtCheck.setString(1, values[0]);
	                        result = pstmtCheck.executeQuery();
	                        if (result.next())
	                        {	                            
	                            pstmtDelete1.setString(1, values[0]);
	                            pstmtDelete1.executeUpdate();
	                            	                            
	                            System.out.println("Note! Lookup server configuration for '" + values[0] + "' deleted before update.");
	                        }	                        
	                        pstmtInsert.setString(1, values[0]);
	                        pstmtInsert.setString(2, values[1]);
	                        pstmtInsert.setInt(3, Integer.parseInt(values[2]));

	                        pstmtInsert.executeUpdate();
	                        str = in.readLine();
	                    }

	                }
	                else if (tableName.equals(TABLE_LOOKUPSERVER_TABLES))
	                {
	                    // Assignments are inserted without a check; when the register section
	                    // comes earlier in the file, the old assignments of each re-imported table
	                    // have already been deleted there.
	                    pstmtInsert = conn.prepareStatement(insertServerTables);

	                    str = in.readLine();
	                    while (str != null && str.charAt(0)!='#')
	                    {
	                        String[] values = str.split(",");
	                        pstmtInsert.setString(1, values[0]);
	                        pstmtInsert.setString(2, values[1]);	                        

	                        pstmtInsert.executeUpdate();
	                        str = in.readLine();
	                    }
	                }
	                else
	                {
	                    // unknown section header, skip it
	                    str = in.readLine();
	                }
			    }
			    else
			    {
			        // line outside of any section, skip it
			        str = in.readLine();
			    }
			}
						
			// commit the transaction
			conn.commit();	
		}
		catch (SQLException e)
		{
			// having to rollback the transaction
        	try
			{
				// The connection is null only when getConnection itself failed, in which case
				// there is nothing to roll back.
				if (conn != null) conn.rollback();
			}
			catch(SQLException ex1){}
			
			logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
			// SQL failures use a different message code from file and parse failures, which both
			// use the code raised for lock failure on import.
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
		}
		catch (IOException e)
		{
			// having to rollback the transaction
        	try
			{
				conn.rollback();
			}
			catch(SQLException ex1){}
			
			logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
			throw new ToolException(new ELMessage("SYSTEMTOOLS63000",e.getMessage()));			
		}
		catch (RuntimeException e)
		{
			// having to rollback the transaction
        	try
			{
				if (conn != null) conn.rollback();
			}
			catch(SQLException ex1){}
			// Rethrown as is, so callers see the original runtime exception, not a ToolException.
			throw e;
		}
		catch (ParseException e)
		{
			// having to rollback the transaction
        	try
			{
				conn.rollback();
			}
			catch(SQLException ex1){}
			
			logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
			throw new ToolException(new ELMessage("SYSTEMTOOLS63000",e.getMessage()));			
		}
		finally
		{
		    // Runs on success and on every failure path, so the locks taken above are released
		    // whether the import committed or rolled back.
		    if (conn!=null)
            {     
		        try 
		        { 
	                logger.finest("Releasing lock for all tables involved.");
	                // After a successful import this runs in a fresh transaction, since the work
	                // was already committed; the commit below makes the release itself permanent.
	                LookupTableUtil.unlockLookupTable(conn,idList);
	                conn.commit();
		        } catch (SQLException e) {}
            }
			
			// Readers, the last result set, the prepared statements and finally the connection are
			// closed in turn, each in its own try so that one failure does not skip the rest.
			if (in != null) try { in.close(); } catch (IOException e) {}
			if (fr != null) try { fr.close(); } catch (IOException e) {}
			if (result!=null) try { result.close(); } catch (SQLException ex){}
			if (pstmtInsert!=null) try { pstmtInsert.close(); } catch (SQLException ex){}
			if (pstmtCheck!=null) try { pstmtCheck.close(); } catch (SQLException ex){}	
			if (pstmtDelete1!=null) try { pstmtDelete1.close(); } catch (SQLException ex){}
			if (pstmtDelete2!=null) try { pstmtDelete2.close(); } catch (SQLException ex){}			
            if (conn!=null) try { conn.close(); } catch (SQLException ex){}
		}
		// Reached only when no exception escaped, so true is the only value this method returns;
		// failures always arrive as exceptions.
		return true;		
	}
	
	/**
	 * Writes all four configuration tables to a new file in the working directory and returns that
	 * file's bare name, or "" when the tables hold no rows at all; the tables are locked for the
	 * whole run and released in finally.
	 */
	public String exportLookupServerConfigurations()  throws ToolException
	{
		logger.fine("Attempt to export Lookup configurations.");
		Connection conn = null;
		String fileName = null;
		File exportFile = null;
		int rows = 0;
		List<Long> idList = null;
		
		try
		{
			// obtain and prepare the database connection
			conn = dataSource.getConnection();		
			conn.setAutoCommit(false);

			// The name comes from LookupFile and is resolved against user.dir below, so the
			// returned name is relative to the process's working directory.
			fileName = LookupFile.getTablesCSVFileName();			
			// now, create the file
			File curDir = new File(System.getProperty("user.dir"));
			exportFile = new File(curDir,fileName);
    		logger.log(Level.FINEST,"Output filename is [{0}]",exportFile.getAbsolutePath());

			// lock the tables
            logger.finest("Locking tables before process");
            // The same locking as import, with a different tag argument and, on failure, a
            // different message code.
            idList = LookupTableUtil.lockLookupTable(conn,TABLE_NAME_LIST,"EXP");
            conn.commit();
    
            // check locks are taken for ALL tables
            if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn,TABLE_NAME_LIST))
            {
                throw new ToolException (new ELMessage("SYSTEMTOOLS63001","Table(s) locked by other process."));
            }
            logger.log(Level.FINEST,"Table locked successfully. Begin to read file. IDs are {0}" , idList);

			// write the configuration tables to the file
            rows = fetchServerConfig(conn, exportFile);
			// The four headers are written even when every table is empty, so a zero total means a
			// file holding only headers, which is deleted and reported as "".
			if (rows == 0)
			{
				exportFile.delete();
				return "";
			}
			
			// commit the transaction
			conn.commit();									
		}
		catch (SQLException e)
		{
			// having to rollback the transaction
        	try
			{
				if (conn != null) conn.rollback();
			}
			catch(SQLException ex1){}
			
			logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
		}
		catch (ToolException e)
		{
        	// Covers the failed lock check and ToolExceptions from the fetch methods, which have
        	// already rolled back; the partial file is deleted so no incomplete export is left
        	// behind.
        	try
			{
				conn.rollback();
			}
			catch(SQLException ex1){}			
			if (exportFile!=null) exportFile.delete();						
			throw e;			
		}
		finally
		{
		    if (conn!=null)
	        {     
	            try 
	            {   
	                logger.finest("Releasing lock for all tables involved.");
	                // Runs on every path, including the early return for zero rows, which skips
	                // the commit above but still reaches this release and commit.
	                LookupTableUtil.unlockLookupTable(conn,idList);
	                conn.commit();
	            } catch (SQLException e){}
	        }
			if (conn!=null) try { conn.close(); } catch (SQLException ignore){}
		}
		// Only the name is returned, not the full path built from the working directory.
		return fileName;
	}

	/**
	 * Writes the four sections in a fixed order and returns the total number of data rows across
	 * them. Register rows come first and server assignments last, which matters on import, where a
	 * register row deletes the table's existing assignments; with the reverse order, assignments
	 * just read from the file would be deleted again.
	 */
	private int fetchServerConfig(Connection conn,File exportFile) throws ToolException
	{
        FileWriter writer = null;
        int rows = 0;
	
        try
        {
            // create the file writer
            writer = new FileWriter( exportFile );                 	
        	
        	// Each fetch method writes its own header and rows to the shared writer and, on
        	// failure, rolls back and throws a ToolException, which passes through here unchanged.
        	rows += fetchLookupTableRegister(conn,writer);
        	rows += fetchLookupTableTypes(conn,writer);
        	rows += fetchLookupServers(conn,writer);
        	rows += fetchLookupServerTables(conn, writer);
        	
    	}
        catch (IOException e)
        {            
        	// having to rollback the transaction
        	try
        	{
        		conn.rollback();
        	}
        	catch (SQLException ignore){}
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
            throw new ToolException (new ELMessage("SYSTEMTOOLS63001",e.getMessage()));
        }
        finally
        {
        	// Closing the writer also flushes any rows not yet written, including those of
        	// sections that skipped their own flush.
        	if (writer!=null) try { writer.close(); } catch (IOException ignore){}
        }
		return rows;        
	}
	
	
	/**
	 * Writes the '#LOOKUPTABLE_REGISTER:' header and one line per registered table, in the column
	 * order of the insert the import uses; returns the number of rows written.
	 */
	private int fetchLookupTableRegister(Connection conn,FileWriter writer) throws ToolException
	{
        Statement stmt = null;
        ResultSet result = null;
        int rows = 0;
        // No order by clause, so rows come in whatever order the database returns them.
        String select = "select lookuptable_name, source, is_file, load, state, updated, flags, description, load_duration from " + TABLE_LOOKUPTABLE_REGISTER;

        try
        {
        	stmt = conn.createStatement();
        	result = stmt.executeQuery(select);
        	StringBuilder insert = new StringBuilder("#"+ TABLE_LOOKUPTABLE_REGISTER +":" + COLUMNS_LOOKUPTABLE_REGISTER + "\n");
        	writer.write(insert.toString());

        	while (result.next())
        	{
        		rows++;

        		insert = new StringBuilder(result.getString("lookuptable_name") + ",");
        		insert.append(result.getString("source")).append(",");
        		insert.append(result.getInt("is_file")).append(",");
        		insert.append(result.getInt("load")).append(",");
        		insert.append(result.getInt("state")).append(",");
        		Timestamp tmpTimestamp = result.getTimestamp("updated");
        		// A null timestamp becomes an empty field, which import turns into the time of
        		// import; a non-null one uses the shared format that import parses.
        		if (tmpTimestamp == null)
        		{
        		    insert.append(",");
        		}
        		else
        		{
        		    insert.append(DB_DATE_FORMATTER.format(tmpTimestamp)).append(",");
        		}
        		insert.append(result.getInt("flags")).append(",");
        		String tmp = result.getString("description");
        		// A null description is written as an empty field, keeping the line at nine fields
        		// so load_duration stays at index 8 after split.
        		if (tmp == null)
        		{
        		    insert.append(",");
        		}
        		else
        		{
                    insert.append(tmp).append(",");        		    
        		}
        		insert.append(result.getLong("load_duration")).append("\n");


        		writer.write(insert.toString());
        	}
        	
        	// lets flush the file
        	if (rows > 0) writer.flush();
        }
    	catch (SQLException e)
    	{
    		// having to rollback the transaction
        	try
    		{
    			// Rolls back on the caller's connection; the lock commit already happened, so this
    			// undoes only uncommitted work of the export.
    			conn.rollback();
    		}
    		catch(SQLException ex1){}
    		
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
    	}
        catch (IOException e)
        {
        	// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
            throw new ToolException (new ELMessage("SYSTEMTOOLS63001",e.getMessage()));
        }
    	finally
    	{
    		if (result!=null) try { result.close(); } catch (SQLException ex){}
    		if (stmt!=null) try { stmt.close(); } catch (SQLException ex){}
    	}
        return rows;
	}
	
	/**
	 * Writes the '#LOOKUPTABLE_TYPE:' header and each column definition, sorted by table name and
	 * then column_order, so a table's columns appear together and in order; returns the row count.
	 */
	private int fetchLookupTableTypes(Connection conn,FileWriter writer) throws ToolException
	{
        Statement stmt = null;
        ResultSet result = null;
        int rows = 0;
        String select = "select "+COLUMNS_LOOKUPTABLE_TYPE+" from " + TABLE_LOOKUPTABLE_TYPE +" order by lookuptable_name,column_order";

        try
        {
        	stmt = conn.createStatement();
        	result = stmt.executeQuery(select);
        	StringBuilder insert = new StringBuilder("#" + TABLE_LOOKUPTABLE_TYPE+":"+COLUMNS_LOOKUPTABLE_TYPE+"\n");
        	writer.write(insert.toString());

        	while (result.next())
        	{
        		rows++;

        		insert = new StringBuilder(result.getString("lookuptable_name") + ",");
        		insert.append(result.getString("column_name")).append(",");
        		insert.append(result.getInt("column_order")).append(",");
        		insert.append(result.getInt("column_type")).append(",");
        		insert.append(result.getInt("column_mode")).append("\n");

        		writer.write(insert.toString());
        	}
        	
        	// lets flush the file
        	if (rows > 0) writer.flush();
        }
        catch (SQLException e)
        {
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}        	
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));        	
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
        }
    	catch (IOException e)
    	{
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}        	
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));        	
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
    	}
    	finally
    	{
    		if (result!=null) try { result.close(); } catch (SQLException ex){}
    		if (stmt!=null) try { stmt.close(); } catch (SQLException ex){}
    	}
        return rows;
	}
	
	/**
	 * Writes the '#LOOKUP_SERVERS:' header and one name, address and port line per server, in
	 * database order; returns the row count.
	 */
	private int fetchLookupServers(Connection conn,FileWriter writer) throws ToolException
	{
        Statement stmt = null;
        ResultSet result = null;
        int rows = 0;
        String select = "select "+ COLUMNS_LOOKUP_SERVERS+ " from " + TABLE_LOOKUP_SERVERS;

        try
        {
        	stmt = conn.createStatement();
        	result = stmt.executeQuery(select);
        	StringBuilder insert = new StringBuilder("#"+TABLE_LOOKUP_SERVERS+":"+COLUMNS_LOOKUP_SERVERS+"\n");
        	writer.write(insert.toString());

        	while (result.next())
        	{
        		rows++;

        		insert = new StringBuilder(result.getString("lookupserver_name") + ",");
        		insert.append(result.getString("ip_address")).append(",");
        		insert.append(result.getInt("port_number")).append("\n");

        		writer.write(insert.toString());
        	}
        	
        	// lets flush the file
        	if (rows > 0) writer.flush();
        }
        catch (SQLException e)
        {
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}        			
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
        }
    	catch (IOException e)
    	{
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}      
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63001",e.getMessage()));
    	}
    	finally
    	{
    		if (result!=null) try { result.close(); } catch (SQLException ex){}
    		if (stmt!=null) try { stmt.close(); } catch (SQLException ex){}
    	}
        return rows;
	}
	
	/**
	 * Writes the '#LOOKUPSERVER_TABLES:' header and one server-to-table pair per line, sorted by
	 * server name; returns the row count.
	 */
	private int fetchLookupServerTables(Connection conn,FileWriter writer) throws ToolException
	{
        Statement stmt = null;
        ResultSet result = null;
        int rows = 0;
        String select = "select "+COLUMNS_LOOKUPSERVER_TABLES+" from " + TABLE_LOOKUPSERVER_TABLES + " order by lookupserver_name";

        try
        {
        	stmt = conn.createStatement();
        	result = stmt.executeQuery(select);
        	StringBuilder insert = new StringBuilder("#" + TABLE_LOOKUPSERVER_TABLES + ":" + COLUMNS_LOOKUPSERVER_TABLES +"\n");
        	writer.write(insert.toString());

        	while (result.next())
        	{
        		rows++;

        		insert = new StringBuilder(result.getString("lookupserver_name") + ",");
        		insert.append(result.getString("lookuptable_name")).append("\n");

        		writer.write(insert.toString());
        	}
        	
        	// lets flush the file
        	if (rows > 0) writer.flush();
        }
       	catch (SQLException e)
       	{
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}      
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63004",e.getMessage()));
        }
    	catch (IOException e)
    	{
    		// having to rollback the transaction
        	try
    		{
    			conn.rollback();
    		}
    		catch(SQLException ex1){}      
        	
    		logger.severe((e.getCause()==null ? e.getMessage() : e.getCause().getMessage()));
        	throw new ToolException(new ELMessage("SYSTEMTOOLS63001",e.getMessage()));
    	}
    	finally
    	{
    		if (result!=null) try { result.close(); } catch (SQLException ex){}
    		if (stmt!=null) try { stmt.close(); } catch (SQLException ex){}
    	}
        return rows;
	}




    /**
     * Creates a config without a data source;
     * one can be given with setDataSource.
     */
    public LookupTableConfig(boolean initialise)
    {        
    }

    /**
     * Replaces the data source used by import and export; after the boolean constructor this must
     * be called before either, because both begin with getConnection on this field.
     */
    public void setDataSource(LookupDataSource dataSource)
    {
        this.dataSource = dataSource;
    }



}
