/*
 * Turns operator commands on streams and nodes into order records written through DBOrderLoader,
 * after reading stream status, stream versions and node state through the other database loaders.
 * Each public command follows the same steps. It loads the current or requested stream version,
 * checks the status, fills a fresh DBOrder with type, stream version id, parameters, user and
 * display names, then adds it. Start, restart and reconfigure then record a last system start
 * version through DBExecLoader. enableNode can fall through to startStream, and restartStreams
 * calls restartStream once per monitored stream. deleteStreamOrder reads the keyFile field, which
 * encryptedKeyFileExists sets just before.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.cleanup.service.CleanupDeletedStreamService;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBOrderLoader;
import com.veldetia.eventlink.core.tools.dblib.DBSettingsLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBNode;
import com.veldetia.eventlink.core.tools.dblib.structs.DBOrder;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStreamLog;
import com.veldetia.eventlink.core.tools.misc.LockFileAndExec;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.orders.OrderType;
import com.veldetia.eventlink.services.orders.StopMode;
import com.veldetia.eventlink.services.streams.NodeState;
import com.veldetia.eventlink.services.streams.StreamState;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * No method waits for an order to be carried out: success means only that the order row was added,
 * and most database failures come back as ToolException carrying the DBException message plus a
 * per-step message key.
 */
public class DbStreamOrders implements StreamOrders {
	
	/**
	 * Used only by encryptedKeyFileExists, at finest level.
	 */
	private static Logger logger = Logger.getLogger(DbStreamOrders.class.getCanonicalName());
	
	public static final String typeAbort = "ABORT";
	public static final String typeEnd = "END";
	public static final String typeFlush = "FLUSH";
	/**
	 * Set as a side effect of encryptedKeyFileExists, either to the key file path or to null, and
	 * read by deleteStreamOrder right after that call to pick the DbConnection constructor.
	 */
	private String keyFile = null;
	
	/** user name */
	private String userName = System.getProperty("user.name");

	/**
	 * userName is taken from the user.name system property when the instance is built, and every
	 * order written by this class carries it in its user field.
	 */
	public DbStreamOrders() {}

	/**
	 * Sends STOP_STREAM against the current version only when the stream status is none of
	 * STOPPED, PENDING or UNKNOWN (compared ignoring case); otherwise throws with the stream id
	 * and the status. stopType goes into parameter1 unchanged, and nocoll becomes parameter2.
	 */
	@Override
	public void stopStream(StreamId streamId, String stopType, boolean nocoll) {
		
		DBStatusLoader statusLoader = new DBStatusLoader();
		DBStreamLoader streamLoader = new DBStreamLoader();
		String status = "";

		//stream status test
		try {
			// The status is checked before the version is loaded, so a stream that may not be
			// stopped is rejected without touching the stream tables.
			status = statusLoader.getStreamStatus(streamId);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54015"));
		}

		// Example: a status of "running" passes and an order is written; "Stopped" or "pending" go
		// to the else branch and throw.
		if (!(status.equalsIgnoreCase(StreamState.STOPPED.name())
				|| status.equalsIgnoreCase(StreamState.PENDING.name())
				|| status.equalsIgnoreCase(StreamState.UNKNOWN.name()))) {

			DBStream stream;

			//getting current streamVersionID

			try {
				stream = streamLoader.getCurrentVersion(streamId);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
			}

			// getCurrentVersion returns null when the stream has no version; that is reported with
			// the stream id instead of failing on stream.streamVersionID.
			if (stream == null) {
				throw new ToolException(new ELMessage("SYSTEMTOOLS54012", "" + streamId));
			}

			DBOrder order = new DBOrder();

			order.streamID = streamId;
			// The order is keyed by the version row id (streamVersionID), not by the version
			// number in stream.version.
			order.streamVersionID = stream.streamVersionID;
			order.type = OrderType.STOP_STREAM.name();
			order.orderGivenAt = new Date();
			order.parameter1 = stopType;
			if(nocoll){
				order.parameter2 = "NOCOLL";
			} else {
				// An empty string, not null, marks the collection flag as off for this order type.
				order.parameter2 = "";
			}
			order.user = userName;
			order.info1 = stream.name;
			order.info2 = null;

			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
				orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}

		} else {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54016", "" + streamId, status));
		}
	}

	/**
	 * Enable node inside stream
	 * @param streamID - ID of stream
	 * @param nodeID - ID of node
	 * @throws Exception
	 */
	@Override
	public boolean enableNode(StreamId streamID, int nodeID, boolean startStream, boolean discardNext) throws Exception {
		
		// Loads the current version and the stream's exec nodes. With no exec nodes it writes no
		// ENABLE_NODE order: it either starts the stream with its nodes left off and returns that
		// result, or returns false. Otherwise the node must exist and not be RUNNING, and true is
		// returned after the order is added.
		DBExecLoader execLoader = new DBExecLoader();
		DBOrder order = new DBOrder();
		DBNode node = new DBNode();
		List<DBNode> nodes = null;
		boolean found = false;
		int streamVersion = -1;
		
		//getting stream version number

		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStream stream = new DBStream();

		try {
			stream = streamLoader.getCurrentVersion(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}

		if (stream == null) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamID));
		}
		// The version number, not the row id; it is needed both for the version 0 check and
		// because startStream looks streams up by id and version number.
		streamVersion = stream.version;
		
		try {
			nodes = execLoader.loadExecNodes(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		
		// Example: no exec nodes, startStream true, current version 3 gives startStream(streamID,
		// 3, false), so a START_STREAM order with parameter1 "NONODES" if the status allows it.
		// With version 0 it throws naming the node and stream; with startStream false it returns
		// false.
		if (nodes.isEmpty()) {
			if (startStream) {
				if(streamVersion == 0){
					throw new ToolException(new ELMessage("SYSTEMTOOLS54013", "" + nodeID, "" + streamID));
				}
				return startStream(streamID, streamVersion, false);
			} else {
				return false;
			}
		}
		
		// Linear scan; the first node whose nodeID matches fills the order and ends the loop, and
		// found stays false when none matches.
		for (int i = 0, nodeElements = nodes.size(); i<nodeElements; i++){
			node = nodes.get(i);
			if (nodeID == node.nodeID){
				found = true;
				// Only a RUNNING node is refused; a node in any other status can be ordered
				// enabled.
				if (node.status.equalsIgnoreCase(NodeState.RUNNING.name())) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54006", "" + nodeID));
				}
				
				order.streamID = streamID;
				// Uses the current version's row id, whereas disableNode, restartNode and killNode
				// take it from the node row.
				order.streamVersionID = stream.streamVersionID;
				order.nodeID = nodeID;
				order.type = OrderType.ENABLE_NODE.name();
				order.orderGivenAt = new Date();
				// discardNext puts "DISCARD_NEXT" in parameter1; otherwise parameter1 is null.
				if(discardNext){
					order.parameter1 = "DISCARD_NEXT";
				} else {
					order.parameter1 = null;
				}
				
				order.parameter2 = null;
				order.user = userName;
				order.info1 = stream.name;
				order.info2 = node.name;
				break;
			}
		}
		
		// The order is only written when a matching node was found; otherwise the error names the
		// node id.
		if (found){
			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
				orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}
		}
		else{
			throw new ToolException(new ELMessage("SYSTEMTOOLS54008", "" + nodeID));
		}
		return true;
	}


	/**
	 * Disable node inside stream
	 * @param streamID - ID of stream
	 * @param nodeID - ID of node
	 * @throws ToolException
	 */
	@Override
	public void disableNode(StreamId streamID, int nodeID, String type) throws ToolException {
		
		// Unlike restartNode and killNode there is no empty-list check, so a stream without exec
		// nodes ends in the node-not-found error. The stream name for info1 is looked up through
		// the node's own streamVersionID.
		DBExecLoader execLoader = new DBExecLoader();
		DBOrder order = new DBOrder();
		DBNode node = new DBNode();
		List<DBNode> nodes = null;
		boolean found = false;

		try {
			nodes = execLoader.loadExecNodes(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		
		for (int i = 0, nodeElements = nodes.size(); i<nodeElements; i++){
			node = nodes.get(i);
			if (nodeID == node.nodeID){
				found = true;
				// Only RUNNING or FAILED nodes can be disabled, and a FAILED one only with the
				// ABORT stop mode. Example: RUNNING with "END" passes, FAILED with "end" throws,
				// FAILED with "abort" passes, and any other status throws whatever the type.
				if (!node.status.equalsIgnoreCase(NodeState.RUNNING.name())
						&& !node.status.equalsIgnoreCase(NodeState.FAILED.name())) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54009", "" + nodeID));
				}

				// Failed nodes can only be disabled with abort
				if (node.status.equalsIgnoreCase(NodeState.FAILED.name()) && !type.equalsIgnoreCase(StopMode.ABORT.name())) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54020", "" + nodeID));
				}
				
				order.streamID = streamID;
				// Takes the version row id from the node rather than from the stream's current
				// version.
				order.streamVersionID = node.streamVersionID;
				order.nodeID = nodeID;
				order.type = OrderType.DISABLE_NODE.name();
				order.orderGivenAt = new Date();
				order.parameter1 = type;
				order.parameter2 = null;
				order.user = userName;

				//getting stream version number

				DBStreamLoader streamLoader = new DBStreamLoader();
				DBStream stream;

				try {
					// Looks the stream up by version row id; a null result is reported with that
					// row id, not the stream id.
					stream = streamLoader.getStream(node.streamVersionID);
				} catch (DBException e) {
					throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
				}

				if (stream == null) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54012", "" + node.streamVersionID));
				}

				order.info1 = stream.name;
				order.info2 = node.name;
				break;
			}
		}
		
		if (found){
			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
				orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}
		}
		else{
			throw new ToolException(new ELMessage("SYSTEMTOOLS54008", "" + nodeID));
		}	
	}

	/**
	 * Restart a node inside stream
	 * @param streamID - ID of stream
	 * @param nodeID - ID of node
	 * @throws ToolException
	 */
	@Override
	public void restartNode(StreamId streamID, int nodeID, String type) throws ToolException {
		
		// Sends RESTART_NODE for a RUNNING node, with the restart type in parameter1. A stream
		// with no exec nodes is reported with the stream id before the scan, and a missing node
		// after it.
		DBExecLoader execLoader = new DBExecLoader();
		DBOrder order = new DBOrder();
		DBNode node = new DBNode();
		List<DBNode> nodes = null;
		boolean found = false;

		try {
			nodes = execLoader.loadExecNodes(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		
		if (nodes.size() == 0){
			throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamID));
		}
		
		for (int i = 0, nodeElements = nodes.size(); i<nodeElements; i++){
			node = nodes.get(i);
			if (nodeID == node.nodeID){
				found = true;
				// Any status other than RUNNING, FAILED included, is refused.
				if (!node.status.equalsIgnoreCase(NodeState.RUNNING.name())) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54010", "" + nodeID));
				}
				
				order.streamID = streamID;
				order.streamVersionID = node.streamVersionID;
				order.nodeID = nodeID;
				order.type = OrderType.RESTART_NODE.name();
				order.orderGivenAt = new Date();
				order.parameter1 = type;
				order.parameter2 = null;
				order.user = userName;

				//getting stream version number

				DBStreamLoader streamLoader = new DBStreamLoader();
				DBStream stream;

				try {
					stream = streamLoader.getStream(node.streamVersionID);
				} catch (DBException e) {
					throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
				}

				if (stream == null) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54012", "" + node.streamVersionID));
				}

				order.info1 = stream.name;
				order.info2 = node.name;
				break;
			}
		}
		
		if (found){
			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
				orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}
		}
		else{
			throw new ToolException(new ELMessage("SYSTEMTOOLS54008", "" + nodeID));
		}
	}

	/**
	 * Start a stream
	 * @param streamID , streamVersion - ID and version of stream
	 * @param startNodes - whether nodes are started too
	 * @return - true if order sent to core
	 */
	@Override
	public boolean startStream(StreamId streamID, int streamVersion, boolean startNodes) {

		// Looks up the exact stream id and version number, then hands the loaded row to
		// startStreamViaDatabase. A missing pair is reported with both values; the boolean
		// returned is that method's.
		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStream stream;

		//getting stream by id and version
		try {
			stream = streamLoader.getStream(streamID, streamVersion);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		if (stream == null) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54011", "" + streamID, "" + streamVersion));
		}

		return startStreamViaDatabase(stream, startNodes);
	}

	/**
	 * Reconfig stream
	 * @param streamID - ID of stream
	 * @param streamVersion - new version of stream
	 * @param force - force reconfig
	 * @param flush - flush stream
	 * @return true if order sent, false if stream has failed and force is not set
	 */
	@Override
	public boolean reconfigStream(StreamId streamID, int streamVersion,
			boolean force, boolean flush) {
		
		// Checks run in this order: target version exists, current version is read, status is
		// read. Then PENDING is refused, UNKNOWN is refused unless force, and the target must
		// differ from the current version. After that a FAILED stream returns false unless force.
		// The order is addressed to the current version and names the target in parameter1.
		DBOrder order = new DBOrder();
		
		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStatusLoader statusLoader = new DBStatusLoader();
		DBExecLoader execLoader = new DBExecLoader();
		DBStream stream;
		int currentStreamVersion = 0;
		int currentStreamVersionID = 0;
		String status = "";

		//getting stream by id and version
		
		try {
			stream = streamLoader.getStream(streamID, streamVersion);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		if (stream == null) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54011", "" + streamID, "" + streamVersion));
		}

		//current version finding

		try {
			// Both values come from the current version row, which is where the order is addressed
			// and what is recorded as last system start below.
			currentStreamVersion = streamLoader.getCurrentVersion(stream.streamID).version;
			currentStreamVersionID = streamLoader.getCurrentVersion(stream.streamID).streamVersionID;
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}

		//stream status test
		try {
			status = statusLoader.getStreamStatus(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54015"));
		}

		// PENDING is refused even with force; force only lifts the UNKNOWN and FAILED checks.
		if (status.equalsIgnoreCase(StreamState.PENDING.name())) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54016", "" + streamID, status));
		}

		if (status.equalsIgnoreCase(StreamState.UNKNOWN.name()) && !force) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54019"));
		}

		// Example: current version 4 and requested 4 throws; requested 5 or 3 continues, so older
		// versions are accepted too.
		if (currentStreamVersion == streamVersion) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54007", "" + streamVersion));
		}

		// Only the flag is set here; the order is not written until all checks below pass.
		if (flush) {
			order.parameter2 = "flush";
		}

		// Returning false here writes nothing and records nothing, although the earlier checks
		// have passed.
		if (status.equalsIgnoreCase(StreamState.FAILED.name())) {
			if(!force){
				return false;				
			}
			order.parameter3 = "force";
		}

		int newStreamVersionID = stream.streamVersionID;

		order.info1 = stream.name;
		order.streamID = streamID;
		// Example: current row id 120 and target row id 135 give streamVersionID 120 and
		// parameter1 "135".
		order.streamVersionID = currentStreamVersionID;
		order.type = OrderType.RECONFIGURE_STREAM.name();
		order.orderGivenAt = new Date();
		order.parameter1 = "" + newStreamVersionID;
		order.user = userName;
		order.info2 = null;

		//sending order

		DBOrderLoader orderLoader = new DBOrderLoader();
		
		try {
			orderLoader.addOrder(order);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
		}

		//setting last system start version number

		try {
			// Runs only after the order was added and stores the current version, not the target
			// one. If it fails, the order row already exists and the method still throws.
			execLoader.setStreamLastStartSystem(stream.streamID, currentStreamVersion, currentStreamVersionID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54018"));
		}

		return true;
	}

	/**
	 * Orders copying of node data from offline storage into the given directory
	 * @param streamID - ID of stream
	 * @param nodeID - ID of node
	 * @param linkName - name of link
	 * @param fileCount - number of files
	 * @param dirName - path of directory where to place copied files
	 * @throws ToolException
	 */
	@Override
	public void copyNodeData(StreamId streamID, int nodeID, String linkName, 
			int fileCount, String dirName) throws ToolException {

		// The directory is created on the machine running this tool before the order is written;
		// an existing directory is left as it is.
		File targetDir = new File(dirName);

		if (!targetDir.exists()){
			targetDir.mkdir();
		}

		// Only type, stream, node, user, parameters, info1 and version row id are set on this
		// order; orderGivenAt is not.
		DBOrder order = new DBOrder();

		//loading order data

		order.type = OrderType.COPY_NODE_DATA.name();
		order.streamID = streamID;
		order.nodeID = nodeID;
		order.user = userName;
		order.parameter1 = dirName;
		order.parameter2 = linkName;
		// Example: fileCount 25 becomes parameter3 "25", next to the directory in parameter1 and
		// the link name in parameter2.
		order.parameter3 = fileCount + "";

		//finding stream

		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStream stream = new DBStream();
		try {
			stream = streamLoader.getCurrentVersion(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		if (stream == null) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamID));
		}

		order.info1 = stream.name;
		order.streamVersionID = stream.streamVersionID;

		//adding order

		DBOrderLoader orderLoader = new DBOrderLoader();
		try {
			orderLoader.addOrder(order);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
		}
	}

	/**
	 * Takes tuples offline
	 * @param days - move tuples older than given number of days to offline storage
	 * @throws ToolException
	 */
	@Override
	public void cleanOfflineStorage(int days) throws ToolException {

		// Writes one TAKE_OFFLINE order with no stream, node or version. The cutoff is the start
		// of the day lying the given number of days back, in the default time zone.
		DBOrder order = new DBOrder();

		Date date = new Date();
		long timestamp = date.getTime();
		// The 24L literal makes the product long, so it cannot overflow int. Example: 30 days
		// gives 2,592,000,000 ms, more than the int limit of 2,147,483,647.
		long millisecs = days * 24L * 60 * 60 * 1000;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// The result is 8 date digits followed by "000000", 14 characters. Because the time part
		// is dropped, any time of day maps to midnight of that date; with days 0 that is the start
		// of today.
		String time = formatter.format(new Date(timestamp - millisecs)) + "000000";

		//loading order data

		order.type = OrderType.TAKE_OFFLINE.name();
		order.user = userName;
		// The same cutoff string goes into parameter2 and info1; parameter1 stays unset.
		order.parameter2 = time;
		order.info1 = time;

		//adding order
		DBOrderLoader orderLoader = new DBOrderLoader();

		try {
			orderLoader.addOrder(order);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
		}
	}

	/**
	 * Changes stream settings
	 * @throws ToolException
	 */
	public void changeStreamSettings(StreamId streamID) throws ToolException {
	  
	  // Writes a SETTINGS order for the stream's current version with no parameters.
	  // changeNodeSetting calls it after storing a setting, and it is also public in its own
	  // right.
	  DBOrder order = new DBOrder();
	  
	  //loading order data

	  order.type = OrderType.SETTINGS.name();
	  order.streamID = streamID;
	  order.user = userName;
	  
	  //find stream
	  
	  DBStreamLoader streamLoader = new DBStreamLoader();
	  DBStream stream = new DBStream();
	  
	  try {
	    stream = streamLoader.getCurrentVersion(streamID);
	  } catch (DBException e) {
	    throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54004"));
	  }
	  
	  if (stream == null) {
	    throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamID));
	  }
	  
	  order.info1 = stream.name;
	  // The order only names the stream and its current version row.
	  order.streamVersionID = stream.streamVersionID;
	  
	  //adding order
	  DBOrderLoader orderLoader = new DBOrderLoader();
	 
	  try {
	    orderLoader.addOrder(order);
	  } catch (DBException e) {
	    throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS54003"));
	  }
	}

	/**
	 * Kill node.
	 * @param streamID - stream id
	 * @param nodeID - node id
	 * @throws ToolException
	 */
	@Override
	public void killNode(StreamId streamID, int nodeID) throws ToolException {
		// No node status is checked: any node found in the exec list gets a KILL_NODE order with
		// both parameters null. An empty list is reported with the stream id, and a missing node
		// with the node id.
		DBExecLoader execLoader = new DBExecLoader();
		DBOrder order = new DBOrder();
		DBNode node = new DBNode();
		List<DBNode> nodes = null;
		boolean found = false;

		try {
			nodes = execLoader.loadExecNodes(streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		
		if (nodes.size() == 0){
			throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamID));
		}
		
		for (int i = 0, nodeElements = nodes.size(); i<nodeElements; i++){
			node = nodes.get(i);
			if (nodeID == node.nodeID){
				found = true;

				order.streamID = streamID;
				order.streamVersionID = node.streamVersionID;
				order.nodeID = nodeID;
				order.type = OrderType.KILL_NODE.name();
				order.orderGivenAt = new Date();
				// The order carries no parameters; only the node and version identify what to
				// kill.
				order.parameter1 = null;
				order.parameter2 = null;
				order.user = userName;

				//getting stream version number

				DBStreamLoader streamLoader = new DBStreamLoader();
				DBStream stream;

				try {
					stream = streamLoader.getStream(node.streamVersionID);
				} catch (DBException e) {
					throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
				}

				if (stream == null) {
					throw new ToolException(new ELMessage("SYSTEMTOOLS54012", "" + node.streamVersionID));
				}

				order.info1 = stream.name;
				order.info2 = node.name;
				break;
			}
		}
		
		if (found){
			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
				orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}
		} else {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54008", "" + nodeID));
		}
	}

	/**
	 * Cleans up deleted streams while holding the file lock.
	 * @return the lines of name and version of the stream versions deleted or ordered deleted
	 * @throws ToolException
	 */
	@Override
	public List<String> deleteStreamOrder() throws ToolException {
		// Builds a DbConnection from the manager properties file, adding the key file when one is
		// present. The deleted-stream cleanup service runs through LockFileAndExec, and the
		// service's list of deleted stream lines is returned.
		DbConnection dbconn = null;
		Connection conn = null;
		try {
			// This call must come first because it sets keyFile, which the next line passes to
			// DbConnection.
			if(encryptedKeyFileExists()){
				
			  dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties", keyFile);
			}else{
			  dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties");
			}
			
			CleanupDeletedStreamService service = new CleanupDeletedStreamService(dbconn);
			LockFileAndExec filelock = new LockFileAndExec(dbconn, service);
			
			// The list is read only after the locked run has returned, so it reflects what the
			// service did while holding the lock.
			filelock.getFileLockAndExecute();
			return service.getDeletedStreams();
		} catch (CleanupException e) {
			// Only the message key is kept; the CleanupException's own message is not passed on as
			// in the other methods.
			throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
		} finally {
			if (conn != null) {
				try { conn.close(); } catch (SQLException ign) {}
			}
		}
	}

	@Override
	public void restartStream(StreamId streamId, String type) throws ToolException {
		
		// The current version must exist and the status must be neither PENDING nor UNKNOWN;
		// STOPPED and FAILED streams are accepted. Writes RESTART_STREAM with the restart type in
		// parameter1, then records the same current version as last system start.
		DBOrder order = new DBOrder();

		DBStatusLoader statusLoader = new DBStatusLoader();
		DBStreamLoader streamLoader = new DBStreamLoader();
		DBExecLoader execLoader = new DBExecLoader();
		
		DBStream stream = new DBStream();
		try {
			stream = streamLoader.getCurrentVersion(streamId);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}
		if (stream == null) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54005", "" + streamId));
		}
		
		//stream status test
		String status = "";
		try {
			status = statusLoader.getStreamStatus(streamId);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54015"));
		}

		// Same rejection as in startStreamViaDatabase. restartStreams skips these two statuses
		// before calling here, so this throw is reached only by direct callers or when the status
		// changes between the two reads.
		if (status.equalsIgnoreCase(StreamState.PENDING.name()) || status.equalsIgnoreCase(StreamState.UNKNOWN.name())) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54016", "" + streamId, status));
		}
		
		order.streamID = streamId;
		order.streamVersionID = stream.streamVersionID;
		order.type = OrderType.RESTART_STREAM.name();
		order.orderGivenAt = new Date();
		order.parameter1 = type;
		order.parameter2 = null;
		order.user = userName;
		order.info1 = stream.name;
		order.info2 = null;

		//sending order

		DBOrderLoader orderLoader = new DBOrderLoader();
		
		try {
			orderLoader.addOrder(order);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
		}

		//setting last system start version number

		try {
			// Version number and row id both come from the current version loaded above, the same
			// one the order targets.
			execLoader.setStreamLastStartSystem(stream.streamID, stream.version, stream.streamVersionID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54018"));
		}
	}

	/**
	 * Restart monitored streams
	 * @param type restart type
	 */
	@Override
	public int restartStreams(String type) throws ToolException {

		// Restarts every monitored stream whose status is neither PENDING nor UNKNOWN and returns
		// how many orders were written. Example: three monitored streams with RUNNING, PENDING and
		// STOPPED give two restarts and a return of 2.
		DBExecLoader execLoader = new DBExecLoader();
		DBStreamLog streamLog = new DBStreamLog();
		DBStatusLoader statusLoader = new DBStatusLoader();
		List<DBStreamLog> streams = new ArrayList<DBStreamLog>();
		String status = "";
		int restartedStreams = 0;

		try {
			streams = execLoader.loadMonitoredStreams();
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54014"));
		}

		int streamElements = streams.size();

		// Size is read once; the list is only read, not changed, inside the loop.
		for (int i=0; i<streamElements;i++) {
			streamLog = streams.get(i);
			status = "";

			//stream status test
			try {
				status = statusLoader.getStreamStatus(streamLog.streamID);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54015"));
			}

			// These streams are skipped silently and are not counted.
			if (status.equalsIgnoreCase(StreamState.PENDING.name()) || status.equalsIgnoreCase(StreamState.UNKNOWN.name())) {
				continue;
			} else {
				//restart
				try {
					restartStream(streamLog.streamID, type);
					restartedStreams++;
				} catch (ToolException e2) {
					// The first failure ends the loop with this key. Orders already written for
					// earlier streams stay in place, and the count so far is not returned.
					throw new ToolException(new ELMessage(e2.getMsg(), "SYSTEMTOOLS54017"));
				}
			}
		}
		return restartedStreams;
	}
	
	/**
	 * Change node setting and send a settings order for the stream.
	 * 
	 * @param streamID stream id
	 * @param nodeID node id inside stream
	 * @param name setting name
	 * @param level value of setting
	 * @throws DBException
	 */
	@Override
	public void changeNodeSetting(StreamId streamID, int nodeID, String name, String level) throws DBException {
		// checkNode runs before the setting is stored. DBException from either call reaches the
		// caller unwrapped, while the SETTINGS order below can fail with ToolException after the
		// setting is already saved.
		DBSettingsLoader dbSettings = new DBSettingsLoader();
		dbSettings.checkNode(streamID, nodeID);
	    dbSettings.setNodeSetting(streamID, nodeID, name, level);

		// The stream-level order is sent after the node setting is stored, so the stored value
		// exists when the order is added.
		changeStreamSettings(streamID);
	}
	
	/**
	 * Start stream via database
	 * @param stream tool db stream object
	 * @param startNodes whether nodes are started with the stream
	 * @return true start called correctly, false otherwise
	 */
	private boolean startStreamViaDatabase(DBStream stream, boolean startNodes) {
		// Writes START_STREAM only when the status is an empty string, the requested version is
		// the current one, or the current version number is 0; otherwise it returns false and
		// writes nothing. PENDING and UNKNOWN throw before that test.
		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStatusLoader statusLoader = new DBStatusLoader();
		DBExecLoader execLoader = new DBExecLoader();
		int currentStreamVersion = 0;
		int currentStreamVersionID = 0;
		String status = "";

		try {
			currentStreamVersion = streamLoader.getCurrentVersion(stream.streamID).version;
			currentStreamVersionID = streamLoader.getCurrentVersion(stream.streamID).streamVersionID;
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54004"));
		}

		//stream status test
		try {
			status = statusLoader.getStreamStatus(stream.streamID);
		} catch (DBException e) {
			throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54015"));
		}

		if (status.equalsIgnoreCase(StreamState.PENDING.name()) || status.equalsIgnoreCase(StreamState.UNKNOWN.name())) {
			throw new ToolException(new ELMessage("SYSTEMTOOLS54016", "" + stream.streamID, status));
		}

		// Example: current version 2, status STOPPED, requested 3 returns false. Requested 2
		// writes the order, and so does any requested version when the current version is 0 or no
		// status string exists.
		if((status.compareTo("") == 0) || (currentStreamVersion == stream.version) || (currentStreamVersion == 0)){
			int streamVersionToStart;
			// A RUNNING stream starts the requested row id; any other status starts the current
			// row id.
			if (status.equalsIgnoreCase(StreamState.RUNNING.name())) {
				streamVersionToStart = stream.streamVersionID;
			} else {
				streamVersionToStart = currentStreamVersionID;
			}

			DBOrder order = new DBOrder();

			order.streamVersionID = streamVersionToStart;
			order.streamID = stream.streamID;
			order.type = OrderType.START_STREAM.name();
			order.orderGivenAt = new Date();
			if (startNodes) {
				order.parameter1 = null;
			} else {
				// "NONODES" asks for the stream without its nodes; null leaves parameter1 empty
				// when startNodes is true.
				order.parameter1 = "NONODES";
			}
			order.parameter2 = null;
			order.user = userName;
			order.info1 = stream.name;
			order.info2 = null;

			//sending order
			
			DBOrderLoader orderLoader = new DBOrderLoader();

			try {
			  orderLoader.addOrder(order);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54003"));
			}

			//setting last system start version number

			try {
			  // Recorded only after the order was added, and always with the current version,
			  // whichever row id the order used.
			  execLoader.setStreamLastStartSystem(stream.streamID, currentStreamVersion, currentStreamVersionID);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(),"SYSTEMTOOLS54018"));
			}

		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if there is an encrypted (eventlink.txt) key file (passphrase) for
	 * .nodemanager.properties, if found it sets the internal keyFile value to
	 * this.
	 * 
	 * @return true if there is encryption key file false otherwise
	 */
	private boolean encryptedKeyFileExists() {
		// Checks a fixed path under the EventLink home. Both branches overwrite keyFile, so its
		// value always matches the latest call.
		String defaultKeyFile = Settings.getEventlinkHome() + "/internal/manager/config/eventlink.txt";
		File checkKeyFile = new File(defaultKeyFile);
		if (checkKeyFile.exists()) {
		  logger.finest("EventLink profile found, using default encryption key file from [" + defaultKeyFile + "]");
		  // Setting the field here is what makes the key file reach DbConnection in
		  // deleteStreamOrder.
		  keyFile = defaultKeyFile;
		  return true;
		} else {
			logger.finest("Encyption key file not exists. Ignoring encryption key file value.");
			keyFile = null;
			return false;
		}
	}
}
