package com.veldetia.eventlink.core.common.dblib;

import com.veldetia.cs.db.pool.DBConnectionPool;
import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.cs.os.process.NativeProcess;
import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.db.DB2CPDSFactory;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * DB operations handling class.
 */
public class DB {

    public enum Product {
        ORACLE("oracle"),
        DB2("db2"),
        POSTGRESQL("postgresql");
        
        private String code;
        
        private Product(String code) {
            this.code = code;
        }
        
        public String getCode() {
            return code;
        }
        
        public static Product fromCode(String code) {
            if (code.equalsIgnoreCase("oracle"))
                return ORACLE;
            if (code.equalsIgnoreCase("db2"))
                return DB2;
            if (code.equalsIgnoreCase("postgresql"))
                return POSTGRESQL;
            throw new IllegalArgumentException("Unknown DB product " + code);
        }
    }


    public static String poolID = "EventLink";
    
    // Database vendor data
    public static final int ORACLE = 1;
    public static final int POSTGRES = 2;
    public static final int DB2 = 3;
    public static int dbVendor = ORACLE;
    
    // let's support Oracle DB connection through TWO_TASK or SERVICE_NAME variable as well 
    public final static String ORACLE_SID = "ORACLE_SID";
    public final static String TWO_TASK = "TWO_TASK";
    public final static String SERVICE_NAME = "SERVICE_NAME";

    
    // Instance variables
    private String url;      
    private String dbUser;
    private String dbPasswd;
    private final String host;
    private final String dbname;    
    private final int port;
    
    
    /**
     * Defaults to ORACLE_SID addressing, i.e. the host:port:dbname URL form for Oracle.
     */
    public DB(String dbvendor, String dbname, String user, String passwd, String host, int port) throws DBException{
    	this(dbvendor, dbname, user, passwd, host, ORACLE_SID, port);
    }

    
    /**
     * Constructor.
     * Detect and check host reference. 
     * 
     * @param dbvendor
     * @param dbname
     * @param user dbuser id
     * @param passwd dpuser password
     * @param host dbserver hostname
     *          
     */
    public DB(String dbvendor, String dbname, String user, String passwd, String host, String dbtype, int port) throws DBException{
    

       	// Vendor names are compared case-insensitively; a null dbvendor throws
       	// NullPointerException before any field is set.
       	if(dbvendor.toLowerCase().equals("oracle")){
    		dbVendor = ORACLE;
       	}
    	else if (dbvendor.toLowerCase().equals("postgresql")){
    		dbVendor = POSTGRES;
    	}
    	else if(dbvendor.toLowerCase().equals("db2")){
    		dbVendor = DB2;
       	}
    	else {
    		throw new DBException(new ELMessage("COMMON98000", dbvendor));
       	}
    	
		this.dbUser = user;
		this.dbPasswd = passwd;
		this.dbname = dbname;    	
		this.host = host;
		this.port = port;
		
    	if(dbVendor == ORACLE){
    		// for an Oracle DB there are two ways to access the database either specifying
    		// 	service name  - jdbc:oracle:thin:@//host:1521/pcsCN5 OR
    		//  host name, port, and name - jdbc:oracle:thin:@localhost:1521:pcsCN5		
			if(dbtype.equals(SERVICE_NAME)){
				url = "jdbc:oracle:thin:@//" + host + ":" + port + "/" + dbname;
			}
			// also better support for two_task - jdbc:oracle:thin:@pcsCN5
			else if(dbtype.equals(TWO_TASK)){
				url = "jdbc:oracle:thin:@" + dbname;
				// pool jdbc settings tries to connect when the instance is created, and 
				// TWO_TASK works as expected only if tns setting is configured in the classpath!!!
				try {
					//tns names must be set before the connection is created [on linux system]
					java.lang.System.setProperty("oracle.net.tns_admin", NativeProcess.getenv("ORACLE_HOME") + "/network/admin");

					// The probe opens a real connection through DriverManager before any pool
					// exists, so a wrong TWO_TASK alias is caught here rather than at pool
					// creation.
					if (!isValidConnection()) {
						// in case the given settings are invalid (i.e. no tns found in the classpath) revert back to the default notation
						// to give similar results as for ORACLE_SID
						url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbname;
						// Cleared so the fallback URL and later connections do not resolve through
						// a tns directory that just failed.
						java.lang.System.clearProperty("oracle.net.tns_admin");
						
						if (!isValidConnection()) {
							throw new DBException(new ELMessage("COMMON98003", "Invalid database connection settings, check your configuration in mds.rc file."));
						}
					}

				} catch (VariableNotFound e) {
					// in case the given settings are invalid (i.e. no tns found in the classpath) revert back to the default notation
					// to give similar results as for ORACLE_SID
					url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbname;
					// ORACLE_HOME is not set, so the tns directory cannot be built; the same
					// host:port:dbname fallback is used.
					java.lang.System.clearProperty("oracle.net.tns_admin");
					
					if (!isValidConnection()) {
						throw new DBException(new ELMessage("COMMON98003", "Invalid database connection settings, check your configuration in mds.rc file."));
					}
				}
			}
			else {
				url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbname;
			}
			//set the oracle connection pool factory
			System.getProperties().setProperty("cpdsFactory", "com.veldetia.cs.db.pool.OracleCPDSFactory");
    	}
		else if(dbVendor == POSTGRES){
			url = "jdbc:postgresql://"+host+":"+port+"/"+ dbname;
    	}
		else if (dbVendor == DB2){
			url = "jdbc:db2://" + host + ":" + port + "/" + dbname;
		}
		else {
			// Unreachable while the branches above cover all three vendor codes; kept as a guard
			// if a vendor is added.
			throw new DBException(new ELMessage("COMMON98000", dbvendor));
		}
    }
    
    
    /**
     * The JDBC URL of the database.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Changes only the static vendor; it does not rebuild the URL of an existing DB instance.
     */
    public static void setDbVendor(String dbVendorName) throws DBException {
    	if (dbVendorName.equalsIgnoreCase("oracle"))
    		dbVendor = ORACLE;
    	else if (dbVendorName.equalsIgnoreCase("db2"))
    		dbVendor = DB2;
    	else if (dbVendorName.equalsIgnoreCase("postgresql"))
    		dbVendor = POSTGRES;
    	else
    		throw new DBException(new ELMessage("COMMON98000", dbVendorName));
    }
    
    
	/**
	 * Initializes the database connection pool.
	 * @throws DBException on DBConnectionPoolException.
	 */
	public void init() throws DBException {
		// The pool takes both the full url and its parts; the DB2 factory reads the parts, not the
		// url.
		Properties p = new Properties();		
		// connection parameters
		p.setProperty("username", dbUser);
		p.setProperty("password", dbPasswd);
		p.setProperty("url", url);
		p.setProperty("dbhost", host);
		p.setProperty("port", Integer.toString(port));
		p.setProperty("dbname", dbname);
		if (dbVendor == DB2) {
			// Only DB2 overrides the data source factory here; Oracle picks its factory from the
			// cpdsFactory system property set in the constructor.
			p.setProperty("com.veldetia.cs.db.pool.cpds_factory", DB2CPDSFactory.class.getName());			
		}
		try{
			// All pools share the static poolID, so a second init in one process targets the same
			// pool name.
			DBConnectionPool pool = DBConnectionPoolManager.createConnectionPool(poolID, p);
			// Connections are verified on checkout, using the tester of the selected factory.
			pool.setVerifyConnectionsEnabled(true);
		}
		catch(DBConnectionPoolException e){
			throw new DBException(new ELMessage("COMMON98001", e.getMessage()));
		}
	}

	
	/**
	 * Closes the database connection pool.
	 * @throws DBException on DBConnectionPoolException.
	 */
	public void close() throws DBException {
		try{
			DBConnectionPoolManager.deletePool(poolID);
		}
		catch(DBConnectionPoolException e){
			throw new DBException(new ELMessage("COMMON98002", e.getMessage()));
		}
	}

	
	/**
	 * Tests database connection. 
	 * @throws DBException on DBConnectionPoolException.
	 */
	public void testConnection() throws DBException {
		try{
			// Obtaining a connection is the test; no statement is run on it.
			Connection conn = DBConnectionPoolManager.getConnection(poolID);
			if(conn != null)
				conn.close();
		}
		catch(DBConnectionPoolException e){
			throw new DBException(new ELMessage("COMMON98003", e.getMessage()));							
		}
		catch(SQLException e){
			// assume that test is ok
		}
	}

	
	/**
	 * Executes an update sql statement and commits.
	 * @param String sql
	 * @return number of affected rows
	 * @throws DBException on SQLException.
	 */
	public int executeUpdate(String sql) throws DBException{
		Connection conn = null;
		Statement stmt = null;
		try{
			conn = DBConnectionPoolManager.getConnection(poolID);
			stmt = conn.createStatement();
			int retval = stmt.executeUpdate(sql);
			// Commits explicitly, so the pooled connection is expected to have auto-commit off.
			conn.commit();
			return retval;
		}
		catch(SQLException e){
			// The stack trace goes to stderr and the text is also carried in the thrown
			// DBException.
			e.printStackTrace();
			throw new DBException(new ELMessage("COMMON00000", e.toString()));
		}
		finally{
			if(stmt != null){
				try{
					stmt.close();
				}
				catch(SQLException ign){}
			}
			if(conn != null){
				try{
					conn.close();
				}
				catch(SQLException ign){}
			}
		}
	}
	
	/**
	 * Testing connection validity for the given settings, the DriverManager is about to use.
	 */
	private boolean isValidConnection(){
		  boolean valid = true;
		  Connection conn = null;
		  
		  try {
			  conn = DriverManager.getConnection(url, dbUser, dbPasswd);
		  } catch (SQLException e) {
			  valid = false;
		  } finally {
			  if (conn != null) {
				  try {
					conn.close();
				} catch (SQLException e1) {}
			  }
		  }
		  return valid;
	  }
	
}
