/*
 * Installs a complete stream package into the database as one transaction. installStream takes a
 * pooled connection with auto-commit off, then installs the libraries, the applications, the
 * configurations and finally the stream configuration, each through its own installer, and
 * commits. An SQLException or DBException rolls the work back before being rethrown.
 * installLibraries retries libraries over several passes, because a library can fail only because
 * another library it needs is not yet installed.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

public class DBStreamInstaller {

    /**
     * Named after this package; used for install progress and for connection-close warnings.
     */
    private Logger logger;

    public DBStreamInstaller() {
        logger=Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");
    }
    /**
     * Installs stream configuration into database.
     * <p>
     * Require the following struct:
     * <pre>
     * &lt;StreamConfig>
     *    &lt;Libs>...&lt;/Libs>
     *    &lt;Apps>...&lt;/Apps>
     *    &lt;Cfgs>...&lt;/Cfgs>
     *    &lt;StreamConfig>...&lt;/StreamConfig>
     * &lt;/StreamConfig>
     *</pre>
     *
     * @param stream Stream configuration in DBStruct
     * @param replace Indicate wether found objects with the same version should be replaced
     * (removed from database and added with new ID) or not.
     * @throws DBException
     * @throws AlreadyInstalledException
     */
     public void installStream( DBStruct stream, boolean replace )
       throws DBException, AlreadyInstalledException {

       Connection conn=null;

       try {

           conn = DBConnectionPoolManager.getConnection( DB.poolID );
           // With auto-commit off, all four install steps share one transaction, committed at the
           // end or rolled back together.
           conn.setAutoCommit(false);
           // Libraries go first, before the applications, configurations and stream configuration
           // that are installed on top of them.
           installLibraries(stream, conn, replace );

           List<DBStruct> apps=stream.getStructs("Apps");
           DBApplicationInstaller appInstaller = new DBApplicationInstaller();
           for (int i=0; i < apps.size(); i++) {
               DBStruct app=apps.get(i);
               appInstaller.installApplication( conn, app, replace );
           }

           List<DBStruct> cfgs=stream.getStructs("Cfgs");
           DBConfigurationInstaller cfgInstaller = new
               DBConfigurationInstaller();
           for (int i=0; i < cfgs.size(); i++) {
               DBStruct cfg=cfgs.get(i);
               cfgInstaller.installConfiguration( conn, cfg, replace );
           }

           DBStruct streamConfig=stream.getStruct("StreamConfig");
           DBStreamConfigInstaller streamConfigInstaller = new
               DBStreamConfigInstaller();
           streamConfigInstaller.installStreamConfig( conn, streamConfig );

           conn.commit();
       } catch (  DBConnectionPoolException e ) {

           throw new DBException(
               new ELMessage( "SYSTEMTOOLS58001", e.toString() ) );

       } catch ( SQLException e ) {

           // conn is null if the failure came before a connection was obtained. A rollback error
           // is ignored so that the original cause is reported.
           try {
               if(conn!=null)
                   conn.rollback();
           } catch ( SQLException ignore ) {}

           throw new DBException(
               new ELMessage( "SYSTEMTOOLS58002", e.toString() ) );
       } catch ( DBException e ) {

           try {
               if(conn!=null)
                   conn.rollback();
           } catch ( SQLException ignore ) {}
           // The DBException is rethrown unchanged after rollback, so callers see the installer's
           // own message.
           throw e;
       } finally {

           // A close failure is only logged, so it cannot hide the outcome of the install.
           try {
               if(conn!=null)
                   conn.close();
           } catch ( SQLException e ) {
               logger.warning("Unable to close connection: "+e);
           }
       }
    }

    /**
     * Installs all libraries contained in the struct into database
     *
     * @param struct DBStruct containing the 'Libs' substructures
     * @param conn Existing connection to the database
     * @param replace Indicate wether found libraries with the same version should be replaced
     * (removed from database and added with new ID) or not.
     * @throws DBException
     * @throws AlreadyInstalledException
     */
     protected void installLibraries( DBStruct struct, Connection conn,
                                   boolean replace )
       throws DBException, AlreadyInstalledException {

        List<DBStruct> libs=struct.getStructs("Libs");
        DBLibraryInstaller libInstaller = new DBLibraryInstaller();
        ELMessage em = new ELMessage( "SYSTEMTOOLS58045" );
        DBException lastDBException = new DBException(em);
        // alreadyLoaded[i] becomes 1 once libs[i] is installed, so later passes skip it.
        int [] alreadyLoaded = new int[libs.size()];
        String libNotFound = new String("SYSTEMTOOLS58026");
        
        for (int i = 0; i < libs.size(); i++) {
            alreadyLoaded[i] = 0;
        }
        int loaded = 0;
        int totLoaded = 0;
        int iteration = 0;
        // repeat until no further library can be installed (libraries may depend on each other)
        do {
            // Counts passes for the log lines only.
            iteration++;
            loaded = 0;
            // Reset each pass, so a failed install reports a failure from the final pass.
            lastDBException = new DBException(em);
            for (int i = 0; i < libs.size(); i++) {
                if (alreadyLoaded[i] == 0) {    
                    DBStruct lib=libs.get(i);
                    DBStruct libStruct=lib.getStruct("Lib");
                    try {
                        libInstaller.installLibrary( conn, lib, replace );
                        alreadyLoaded[i] = 1;
                        loaded++;
                        totLoaded++;
                        logger.info("All Libraries for ("+lib.getString("LibName")+" "+
                            libStruct.getInt("VersionMajor")+"."+
                            libStruct.getInt("VersionMinor")+"."+
                            libStruct.getInt("VersionDefect")+"."+
                            libStruct.getString("VersionPatch")+") "+
                                    "installed in iteration "+ iteration );
                    } catch (  DBException e ) {
                        // Only failures whose message starts with SYSTEMTOOLS58026 are deferred to
                        // a later pass; any other failure aborts at once. A message shorter than
                        // that code makes substring throw.
                        if (e.getMsg().toString().substring(0,libNotFound.length()).equals(libNotFound)) {
                            lastDBException = e;
                            logger.info("Not all Libraries for ("+lib.getString("LibName")+" "+
                                libStruct.getInt("VersionMajor")+"."+
                                libStruct.getInt("VersionMinor")+"."+
                                libStruct.getInt("VersionDefect")+"."+
                                libStruct.getString("VersionPatch")+") could be "+
                                "installed in iteration "+ iteration +
                                    ". Missing library:"+
                                    e.getMsg().toString().substring(libNotFound.length()));
                        } else {
                            throw e;
                        }       
                    } 
                }
            }
        } while (loaded > 0 && totLoaded <libs.size());
        // Libraries still left over mean a pass made no progress, so the last deferred failure is
        // thrown.
        if (totLoaded < libs.size()) {throw lastDBException;}
             
    } 
}
