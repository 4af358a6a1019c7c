/*
 * Reads streams and their versions from the database, using connections borrowed from the pool
 * named by DB.poolID, and returns them as DBStruct or DBStream holders. loadStream turns a stream
 * name and version into a StreamVersionID. It then gathers the library, application and
 * configuration version IDs of that version's nodes and hands each to its loader with a target
 * folder under toDir, then adds the stream configuration. The remaining public lookups each borrow
 * and close their own connection. Pool failures become SYSTEMTOOLS58001 and SQL failures
 * SYSTEMTOOLS58002, and a missing row gives null or -1.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.id.StreamId;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DBStreamLoader
{

	/**
	 * Load the Stream information for the specified stream with the specified version
	 * @param toDir The directory where the files from binary fields will be saved
	 * @param streamName Name of the stream to load
	 * @param streamVersion Stream Version
	 * @return A DBStruct representing the stream
	 * @throws DBException
	 */
	public DBStruct loadStream(String toDir, String streamName, int streamVersion) throws DBException
	{
		Connection conn = null;
		DBLibraryLoader libLoader = new DBLibraryLoader();
		DBApplicationLoader appLoader = new DBApplicationLoader();
		DBConfigurationLoader cfgLoader = new DBConfigurationLoader();
		DBStreamConfigLoader streamConfigLoader = new DBStreamConfigLoader();
		DBPackageLoader loader = new DBPackageLoader();
		// app, cfg and key are overwritten on each pass of the loops, so they only hold the item
		// currently being loaded.
		DBStruct app = null, cfg = null, struct = null, key = null;
		try
		{
			// This connection serves the ID queries and the package-key reads; the library,
			// application, configuration and stream-config loaders below are not given it.
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			struct = new DBStruct();

			// Throws SYSTEMTOOLS58034 when the name and version match nothing, so no partial
			// struct is built for an unknown stream version.
			int streamVersionID = getStreamVersionID(conn, streamName, streamVersion);
			// Zero IDs are already dropped by getIDs, so every entry here names a real package
			// version.
			List<Integer> libs = getIDs(conn, "lib", streamVersionID);
			for (int i = 0; i < libs.size(); i++)
			{
				// The key struct supplies StringKey, Name and the four version parts that the
				// library loader is called with.
				key = loader.loadPackageKey(conn, "lib", libs.get(i).intValue());
				// For example, toDir "/out" and StringKey "k1" on a Unix host give "/out/lib/k1";
				// apps and cfgs follow the same pattern under "app" and "cfg".
				String libDir = toDir + File.separator + "lib" + File.separator + key.getString("StringKey");
				DBStruct lib = libLoader.loadLibrary(libDir, key.getString("Name"), key.getInt("VersionMajor"),
						key.getInt("VersionMinor"), key.getInt("VersionDefect"), key.getString("VersionPatch"));
				// The chosen folder is stored on the returned struct so later steps know where
				// this library's binary fields were written.
				lib.setString("TargetDir", libDir);
				struct.addStruct("Libs", lib);

			}
			List<Integer> apps = getIDs(conn, "app", streamVersionID);
			for (int i = 0; i < apps.size(); i++)
			{
				key = loader.loadPackageKey(conn, "app", apps.get(i).intValue());
				String appDir = toDir + File.separator + "app" + File.separator + key.getString("StringKey");
				app = appLoader.loadApplication(appDir, key.getString("Name"), key.getInt("VersionMajor"), key.getInt("VersionMinor"),
						key.getInt("VersionDefect"), key.getString("VersionPatch"));
				app.setString("TargetDir", appDir);
				struct.addStruct("Apps", app);
			}

			List<Integer> cfgs = getIDs(conn, "cfg", streamVersionID);
			for (int i = 0; i < cfgs.size(); i++)
			{
				key = loader.loadPackageKey(conn, "cfg", cfgs.get(i).intValue());
				String cfgDir = toDir + File.separator + "cfg" + File.separator + key.getString("StringKey");
				cfg = cfgLoader.loadConfiguration(cfgDir, key.getString("Name"), key.getInt("VersionMajor"),
						key.getInt("VersionMinor"), key.getInt("VersionDefect"), key.getString("VersionPatch"));
				cfg.setString("TargetDir", cfgDir);
				struct.addStruct("Cfgs", cfg);
			}
			// The stream config is looked up again by name and version, not by the StreamVersionID
			// resolved above.
			DBStruct streamCfg = streamConfigLoader.loadStreamConfig(streamName, streamVersion);
			struct.addStruct("StreamConfig", streamCfg);
		}
		catch (DBConnectionPoolException e)
		{
			// SQLExceptions need no catch here because the helpers already wrap them as
			// DBException, which passes straight through.
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
		}
		finally
		{
			// The connection goes back on both success and failure; an error while closing is
			// ignored so it cannot hide the result or the first exception.
			if (conn != null)
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}
		}
		return struct;
	}

	/**
	 * Uses the caller's connection and leaves it open. Unlike the public overload, it does not
	 * filter deleted versions, and a missing row throws instead of returning -1.
	 */
	protected int getStreamVersionID(Connection conn, String streamName, int streamVersion) throws DBException
	{
		String sql = "select esv.StreamVersionID as StreamVersionID from el_stream_versions esv, el_streams es where esv.StreamID=es.StreamID and es.Name=? and esv.StreamVersion=?";
		int ret = -1;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, streamName);
			pstmt.setInt(2, streamVersion);
			result = pstmt.executeQuery();
			// When several rows match, the first one returned is used.
			if (result.next())
				ret = result.getInt("StreamVersionID");
			else
				throw new DBException(new ELMessage("SYSTEMTOOLS58034", streamName, "" + streamVersion));

		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
		}
		finally
		{
			// The result set and statement are closed here, but conn is not, since the caller
			// still needs it.
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (pstmt != null)
				try
				{
					pstmt.close();
				}
				catch (SQLException ign)
				{
				}
		}
		return ret;
	}

	/**
	 * table picks the query: "lib" reaches library versions through each node's el_libs_in_nodes
	 * rows, while "app" and "cfg" read the columns on el_nodes directly. DISTINCT makes a package
	 * shared by several nodes appear once, and the IDs keep the order the query returns them.
	 */
	protected List<Integer> getIDs(Connection conn, String table, int streamVersionID) throws DBException
	{
		String sql = null;
		if (table.equals("lib"))
			sql = "select distinct(LibVersionID) from el_stream_versions esv, el_nodes en, el_libs_in_nodes elin "
					+ "where esv.StreamVersionID=en.StreamVersionID and en.NodeVersionID=elin.NodeVersionID and esv.StreamVersionID=?";
		else if (table.equals("app"))
			sql = "select distinct(AppVersionID) from el_nodes where StreamVersionID=?";
		else if (table.equals("cfg"))
			sql = "select distinct(CfgVersionID) from el_nodes where StreamVersionID=?";
		PreparedStatement pstmt = null;
		ResultSet result = null;
		List<Integer> ids = new ArrayList<Integer>();
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, streamVersionID);
			result = pstmt.executeQuery();
			while (result.next())
			{
				int appVersionID = result.getInt(1);
				// getInt returns 0 for SQL NULL, so a node with no package of this kind adds
				// nothing.
				if (appVersionID != 0)
					ids.add(new Integer(result.getInt(1)));
			}
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (pstmt != null)
				try
				{
					pstmt.close();
				}
				catch (SQLException ign)
				{
				}
		}
		return ids;
	}

	/**
	 * Lists every non-deleted stream version with a positive version number, together with the
	 * stream's current version and its id, ordered by StreamVersionID.
	 */
	public List<DBStruct> loadStreams() throws DBException
	{
		Connection conn = null;
		
		Statement stmt = null;
		ResultSet result = null;
		List<DBStruct> streams = new ArrayList<DBStruct>();
		try
		{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			
			stmt = conn.createStatement();
			// The inner join with el_stream_log drops any stream that has no log row, and rows
			// with streamversion 0 or below are left out.
			result = stmt
					.executeQuery("select sv.streamid, sv.streamversionid, s.name, sv.streamversion, sv.description, l.currentStreamVersion, l.currentStreamVersionID from el_stream_versions sv, el_streams s, el_stream_log l where sv.deleted='0' and s.deleted='0' and sv.streamversion > 0 and sv.streamid=s.streamid and l.streamID = s.StreamID order by sv.streamversionid");
			while (result.next())
			{
				DBStruct stream = new DBStruct();
				// Columns are read by label, so their case need not match the lower-case names in
				// the query.
				stream.setInt("StreamID", result.getInt("StreamID"));
				stream.setInt("StreamVersionID", result.getInt("StreamVersionID"));
				stream.setString("Name", result.getString("Name"));
				stream.setInt("StreamVersion", result.getInt("StreamVersion"));
				stream.setString("Description", result.getString("Description"));
				stream.setInt("CurrentStreamVersion", result.getInt("CurrentStreamVersion"));
				// DbStreamBrowser gives it as the stream's active version id.
				stream.setInt("CurrentStreamVersionId", result.getInt("CurrentStreamVersionID"));
				streams.add(stream);
			}
		}
		catch (DBConnectionPoolException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ign)
				{
				}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}

			}
		}
		return streams;
	}

/**
 * Gets the current version for the stream.
 * 
 * @param streamID
 * @return new DBStream containing the loaded stream data of the current
 *         version
 * @throws DBException
 */
	public DBStream getCurrentVersion(StreamId streamID) throws DBException
	{
		// The numeric id is written into the SQL text, so no parameters are bound and params stays
		// empty.
		String sql = "select esl.streamid, name, currentstreamversion, currentstreamversionid from el_stream_log esl, el_streams es where esl.streamid = es.streamid and esl.streamid="
				+ streamID.getValue();
		return getCurrentStreamVersion(sql);
	}

	/**
	 * Gets the current version for the stream.
	 * 
	 * @param streamName
	 * @return new DBStream containing the loaded stream data of the current
	 *         version
	 * @throws DBException
	 */
	public DBStream getCurrentVersion(String streamName) throws DBException
	{
		// The name is bound as the single parameter, so any characters in it are passed as data.
		String sql = "select esl.streamid, name, currentstreamversion, currentstreamversionid from el_stream_log esl, el_streams es where esl.streamid = es.streamid and es.name=?";
		return getCurrentStreamVersion(sql, streamName);
	}

	/**
	 * Binds each params entry as a string, in order, starting at index 1. It maps the first row's
	 * current-version columns from el_stream_log into a new DBStream, or returns null when no row
	 * matches.
	 */
	private DBStream getCurrentStreamVersion(String sql, String... params) throws DBException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try
		{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			result = stmt.executeQuery();
			if (result.next())
			{
				DBStream stream = new DBStream();
				stream.streamID = new StreamId(result.getInt("streamID"));
				stream.name = result.getString("name");
				// version and streamVersionID come from the log's current-version columns, not
				// from el_stream_versions.
				stream.version = result.getInt("currentstreamVersion");
				stream.streamVersionID = result.getInt("currentstreamVersionID");
				return stream;
			}
			else
				return null;
		}
		catch (DBConnectionPoolException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ign)
				{
				}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}
			}
		}
	}

	/**
	 * Gets the stream from the DB with specified streamId and a version.
	 * 
	 * @param streamID
	 * @param version
	 *            Stream version
	 * @return DBStream pulled from DB with given streamId and version or null
	 *         if not found
	 * @throws DBException
	 */
	public DBStream getStream(StreamId streamID, int version) throws DBException
	{
		// The id and version are written into the SQL text, and only versions not marked deleted
		// are found.
		String sql = "select sv.streamid, sv.streamversionid, s.name, sv.streamversion, sv.description from el_stream_versions sv, el_streams s "
				+ "where sv.deleted=0 and sv.streamid=s.streamid and sv.streamid="+streamID.getValue()+" and sv.streamversion=" + version;

		return getStream(sql);
	}

	/**
	 * Gets the stream from the DB with specified name and a version.
	 * 
	 * @param name
	 * @param version
	 *            Stream version
	 * @return DBStream pulled from DB with given name and version or null
	 *         if not found
	 * @throws DBException
	 */
	public DBStream getStream(String name, int version) throws DBException
	{
		// The name is bound as a parameter while version is appended to the text as a number.
		String sql = "select sv.streamid, sv.streamversionid, s.name, sv.streamversion, sv.description from el_stream_versions sv, el_streams s "
				+ "where sv.deleted=0 and sv.streamid=s.streamid and s.name=? and sv.streamversion=" + version;

		return getStream(sql, name);
	}
	
	/**
	 * Gets the stream from the DB with specified Stream-Version-ID.
	 * 
	 * @param svID
	 * @return DBStream pulled from DB with given svID or null if not found
	 * @throws DBException
	 */
	public DBStream getStream(int svID) throws DBException
	{
		// Finds a version by its own ID; null is returned if that version is deleted or its stream
		// row is missing.
		String sql = "select sv.streamid, sv.streamversionid, s.name, sv.streamversion, sv.description from el_stream_versions sv, el_streams s "
				+ "where sv.deleted=0 and sv.streamid=s.streamid and sv.streamversionid="+svID;

		return getStream(sql);
	}
	
	/**
	 * Shares its binding and cleanup with getCurrentStreamVersion. It also fills description and
	 * takes version and streamVersionID from the el_stream_versions row itself.
	 */
	private DBStream getStream(String sql, String... params) throws DBException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try
		{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			result = stmt.executeQuery();
			if (result.next())
			{
				DBStream stream = new DBStream();
				stream.streamID = new StreamId(result.getInt("streamID"));
				stream.streamVersionID = result.getInt("streamVersionID");
				stream.name = result.getString("name");
				stream.version = result.getInt("streamVersion");
				stream.description = result.getString("Description");
				return stream;
			}
			else
				return null;
		}
		catch (DBConnectionPoolException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ign)
				{
				}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}
			}
		}
	}

	/**
	 * Gets the stream version ID from the DB with specified stream ID and a
	 * version.
	 * 
	 * @param streamID
	 * @param version
	 * @return stream version ID for given streamID and version or -1 if
	 *         not found
	 * @throws DBException
	 */
	public int getStreamVersionID(int streamID, int version) throws DBException
	{
		// Opens its own pooled connection. Unlike the protected overload it skips deleted versions
		// and returns -1 instead of throwing when nothing matches.
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		try
		{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();
			result = stmt.executeQuery("select streamversionid from el_stream_versions where streamid="+streamID+" and streamversion="+version+" and deleted = '0'");
			if (result.next())
			{
				int versionID = result.getInt("StreamVersionID");
				return versionID;
			}
			else
				return -1;
		}
		catch (DBConnectionPoolException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ign)
				{
				}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}
			}
		}
	}

	/**
	 * Gets the stream ID from the DB with specified stream name
	 * 
	 * @param streamName
	 * @return stream ID or -1 if not found
	 * @throws DBException
	 */
	public int getStreamID(String streamName) throws DBException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try
		{
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			// Deleted flags are not checked here, and if several streams share the name, the first
			// row returned wins.
			stmt = conn.prepareStatement("select streamid from el_streams where name=?");
			stmt.setString(1, streamName);
			result = stmt.executeQuery();
			if (result.next())
			{
				int streamID = result.getInt("streamid");
				return streamID;
			}
			else
				return -1;
		}
		catch (DBConnectionPoolException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
		}
		catch (SQLException e)
		{
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		}
		finally
		{
			if (result != null)
				try
				{
					result.close();
				}
				catch (SQLException ign)
				{
				}
			if (stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ign)
				{
				}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException ign)
				{
				}
			}
		}
	}

}
