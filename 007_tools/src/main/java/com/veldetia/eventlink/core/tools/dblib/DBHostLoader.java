/*
 * Reads and writes host definitions in el_hosts, their directories in el_host_directories, and the
 * system configuration row in el_system_config. Each method that touches the database takes its
 * own pooled connection from DB.poolID and closes it in finally. Pool failures and SQL failures
 * are rethrown as DBExceptions with separate message keys. Hosts and their directories travel
 * together: loadHosts attaches directory rows to their host, while addHost and updateHost write
 * the host row first and then one statement per directory. A directory threshold of -1 in memory
 * stands for NULL in the table, in both directions. addSystem and updateSystem differ only in the
 * SQL they hand to doUpdateSystem.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHostDirectory;
import com.veldetia.eventlink.core.tools.dblib.structs.DBSystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHostLoader
{

  /**
   * A null hostName loads every host; otherwise only rows whose host equals it are loaded. Host
   * rows are read first and indexed by name, so the second query can attach each directory row to
   * its DBHost. If host names repeat, the map keeps the last row while the returned list keeps all
   * of them.
   */
  public List<DBHost> loadHosts(String hostName) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
    ResultSet result = null;

    Map<String, DBHost> hosts = new HashMap<String, DBHost>();
    List<DBHost> allHosts = new ArrayList<DBHost>();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      if(hostName == null)
      {
        result = stmt.executeQuery("select * from el_hosts");
      }
      else
      {
        pstmt = conn.prepareStatement("select * from el_hosts where host=?");
        pstmt.setString(1, hostName);
        result = pstmt.executeQuery();
      }
      while(result.next())
      {
        DBHost host = new DBHost();
        host.hostName = result.getString("host");
        host.address = result.getString("address");
        host.port = result.getInt("portserverport");
        host.portRangeMin = result.getInt("portrangemin");
        host.portRangeMax = result.getInt("portrangemax");
        host.localTZ = result.getInt("localtz");
        host.ORIPort = result.getInt("oriserverport");

        hosts.put(host.hostName, host);
        allHosts.add(host);
      }
      // The first result set is closed here because result is reassigned next, and the finally
      // block only reaches the last one.
      result.close();
      if(hostName == null)
      {
        result = stmt.executeQuery("select * from el_host_directories");
      }
      else
      {
        // Closed before reassignment for the same reason: finally closes only the statement pstmt
        // holds at the end.
        pstmt.close();
        pstmt = conn.prepareStatement("select * from el_host_directories where host=?");
        pstmt.setString(1, hostName);
        result = pstmt.executeQuery();
      }
      while(result.next())
      {
        DBHostDirectory hostDir = new DBHostDirectory();
        hostDir.hostName = result.getString("host");
        hostDir.type = result.getString("type");
        hostDir.path = result.getString("path");
        hostDir.threshold = result.getInt("threshold");
        // getInt gives 0 for a NULL column, so wasNull is needed to tell a missing threshold from
        // a real 0. A missing threshold is stored as -1.
        if(result.wasNull())
          hostDir.threshold = -1;

        DBHost tmp_host = hosts.get(hostDir.hostName);
        tmp_host.dirs.add(hostDir);
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(pstmt != null)
      {
        try { pstmt.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return allHosts;
  }

  /**
   * Inserts and commits the host row, then inserts and commits each directory one at a time.
   * Because every commit stands alone, a failure partway leaves the host and any directories
   * already written in place. localtz is taken from DBDate for the current time, not from
   * host.localTZ.
   */
  public void addHost(DBHost host) throws DBException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    String insert = "insert into el_hosts (host, address, portserverport, portrangemin, portrangemax, oriserverport, localtz) values(?, ?, ?, ?, ?, ?, ?)";

    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      pstmt = conn.prepareStatement(insert);
      // With auto-commit off, the explicit commit() calls below decide when each row becomes
      // permanent.
      conn.setAutoCommit(false);
      pstmt.setString(1, host.hostName);
      pstmt.setString(2, host.address);
      pstmt.setInt(3, host.port);
      pstmt.setInt(4, host.portRangeMin);
      pstmt.setInt(5, host.portRangeMax);
      pstmt.setInt(6, host.ORIPort);

      DBDate date = new DBDate(new java.util.Date());
      pstmt.setInt(7, date.getLocalTZ());
      pstmt.executeUpdate();
      conn.commit();
      pstmt.close();

      insert = "insert into el_host_directories (host, type, path, threshold) values(?, ?, ?, ?)";
      pstmt = conn.prepareStatement(insert);
      int elems = host.dirs.size();
      for(int i=0; i < elems; i++)
      {
        DBHostDirectory hostDir = host.dirs.get(i);
        pstmt.setString(1, hostDir.hostName);
        pstmt.setString(2, hostDir.type);
        pstmt.setString(3, hostDir.path);
        // -1 is written as SQL NULL, the inverse of the mapping in loadHosts.
        if(hostDir.threshold == -1)
          pstmt.setNull(4, Types.INTEGER);
        else
          pstmt.setInt(4, hostDir.threshold);
        pstmt.executeUpdate();
        conn.commit();
      }
    }
    catch(DBConnectionPoolException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch(SQLException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
    }
    finally
    {
      if(pstmt != null)
      {
        try { pstmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
  }

  /**
   * Updates the host row by name, again taking localtz from the current time. It then updates only
   * the threshold of each listed directory, matched by host and type. Paths are not changed, and a
   * directory with no existing row updates nothing and is not inserted. Each step commits on its
   * own.
   */
  public void updateHost(DBHost host) throws DBException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    String update = "update el_hosts set address=?, portserverport=?, portrangemin=?, portrangemax=?, oriserverport=?, localtz=? where host=?";
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      pstmt = conn.prepareStatement(update);
      conn.setAutoCommit(false);
      pstmt.setString(1, host.address);
      pstmt.setInt(2, host.port);
      pstmt.setInt(3, host.portRangeMin);
      pstmt.setInt(4, host.portRangeMax);
      pstmt.setInt(5, host.ORIPort);

      DBDate date = new DBDate(new java.util.Date());
      pstmt.setInt(6, date.getLocalTZ());
      pstmt.setString(7, host.hostName);
      pstmt.executeUpdate();
      conn.commit();
      pstmt.close();

      int elems = host.dirs.size();
      for(int i=0; i < elems; i++)
      {
        DBHostDirectory hostDir = host.dirs.get(i);
        update = "update el_host_directories set threshold=? where host=? and type=?";
        pstmt = conn.prepareStatement(update);
        if(hostDir.threshold == -1)
          pstmt.setNull(1, Types.INTEGER);
        else
          pstmt.setInt(1, hostDir.threshold);
        pstmt.setString(2, hostDir.hostName);
        pstmt.setString(3, hostDir.type);
        pstmt.executeUpdate();
        conn.commit();
        // Closing inside the loop releases each per-directory statement before the next prepare
        // replaces pstmt.
        pstmt.close();
      }
    }
    catch(DBConnectionPoolException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch(SQLException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
    }
    finally
    {
      if(pstmt != null)
      {
        try { pstmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
  }

  /**
   * Reads only the first row of el_system_config and returns null when the table is empty;
   * addSystem relies on this to choose between insert and update. The early return still runs the
   * finally block.
   */
  public DBSystem getSystem() throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    DBSystem system = new DBSystem();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      result = stmt.executeQuery("select * from el_system_config");
      if(result.next())
      {
        system.systemTimeZone = result.getString("systemTimeZone");
        system.diagFiles = result.getInt("diagFiles");
        system.diagRowsPerFile = result.getInt("diagRowsPerFile");
        system.dataZeroThreshold = result.getInt("datazerothreshold");
        system.alarmDispatcherHost = result.getString("alarmDispatcherHost");
        system.alarmDispatcherPort = result.getInt("alarmDispatcherPort");
        system.sendWarnings = result.getInt("sendWarnings");
        system.execLogDays = result.getInt("execLogDays");
        system.TRSWarningThreshold = result.getInt("TRSWarningThreshold");
      }
      else
      {
        return null;
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return system;
  }

  /**
   * Inserts the configuration with SystemConfigID 1 when getSystem finds no row, and otherwise
   * updates it. The existence check runs as its own query before the write.
   */
  public void addSystem(DBSystem system) throws DBException
  {
    String stmt = "";
    if(getSystem() == null)
      stmt = "insert into el_system_config(systemtimezone, diagfiles, diagrowsperfile, datazerothreshold, alarmDispatcherHost, alarmDispatcherPort, sendWarnings, execLogDays, TRSWarningThreshold, SystemConfigID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1)";
    else
      stmt = "update el_system_config set systemtimezone=?, diagfiles=?, diagrowsperfile=?, datazerothreshold=?, alarmDispatcherHost=?, alarmDispatcherPort=?, sendWarnings=?, execLogDays=?, TRSWarningThreshold=?, SystemConfigID=1";

    doUpdateSystem(system, stmt);
  }

  public void updateSystem(DBSystem system) throws DBException
  {
    // The update has no WHERE clause, so it applies to every row of el_system_config and sets
    // SystemConfigID to 1 on each.
    String update = "update el_system_config set systemtimezone=?, diagfiles=?, diagrowsperfile=?, datazerothreshold=?, alarmDispatcherHost=?, alarmDispatcherPort=?, sendWarnings=?, execLogDays=?, TRSWarningThreshold=?, SystemConfigID=1";
    doUpdateSystem(system, update);
  }

  /**
   * Binds the nine DBSystem fields in a fixed order. Any SQL passed in must therefore list its
   * nine placeholders in the order systemtimezone, diagfiles, diagrowsperfile, datazerothreshold,
   * alarmDispatcherHost, alarmDispatcherPort, sendWarnings, execLogDays, TRSWarningThreshold, as
   * both callers do.
   */
  private void doUpdateSystem(DBSystem system, String sql) throws DBException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      pstmt = conn.prepareStatement(sql);
      conn.setAutoCommit(false);
      pstmt.setString(1, system.systemTimeZone);
      pstmt.setInt(2, system.diagFiles);
      pstmt.setInt(3, system.diagRowsPerFile);
      pstmt.setInt(4, system.dataZeroThreshold);
      pstmt.setString(5, system.alarmDispatcherHost);
      pstmt.setInt(6, system.alarmDispatcherPort);
      pstmt.setInt(7, system.sendWarnings);
      pstmt.setInt(8, system.execLogDays);
      pstmt.setInt(9, system.TRSWarningThreshold);
      pstmt.executeUpdate();
      conn.commit();
    }
    catch(DBConnectionPoolException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch(SQLException e)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
    }
    finally
    {
      if(pstmt != null)
      {
        try { pstmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
  }

  /**
   * Runs any SQL text and returns JDBC's execute result: true when the first result is a result
   * set, false when it is an update count or there is none. A failing statement surfaces as a
   * DBException with the SQL message key. Any result set is closed along with the statement in
   * finally.
   */
  public static boolean testQuery(String sql) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      return stmt.execute(sql);
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
  }
}
