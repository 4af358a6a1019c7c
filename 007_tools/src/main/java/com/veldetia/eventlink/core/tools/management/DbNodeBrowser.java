package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBNode;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.NodeState;

import java.util.ArrayList;
import java.util.List;

/**
 * Node listing; the constructor shown only turns on the by-stream mode.
 */
public class DbNodeBrowser extends AbstractNodeBrowser {
	private StreamId streamID;
	private String status;
	
	private boolean byStreamID;
	private boolean byStatus;
	
	public DbNodeBrowser(StreamId streamID) {
		super();
		
		this.streamID = streamID;
		byStreamID = true;
	}

	/**
	 * Get data about nodes from the DB.
	 * 
	 * @return 						list of node entries
	 */
	@Override
	public List<String> getData()
	 	throws ToolException {
		
		DBExecLoader execLoader = new DBExecLoader();
		DBStatusLoader nodeStatusLoader = new DBStatusLoader();
		DBNode node = new DBNode();
		List<DBNode> nodes = null;

		List<String> lines = new ArrayList<String>();
		
		// fetch all the nodes from the desired stream
		if (byStreamID) {
			// try to obtain the desired stream from the DB
			try {				
				nodes = execLoader.loadExecNodes(streamID);
			}
			catch (DBException e) {
				throw new ToolException(
						new ELMessage(e.getMsg(), "SYSTEMTOOLS54000"));
			}
			
			// process the result
			// loop through the list and construct lines
			int elems = nodes.size();
			for (int i = 0; i < elems; i++) {
				node = nodes.get(i);

				// internal error
				try {					
					// Status is fetched per node, so one failing lookup aborts the whole listing
					// with a ToolException.
					String[] args = {""+node.nodeID, node.name, node.host, nodeStatusLoader.getNodeStatus(node.nodeID)};
					String line = new String();
					try {
						line = StringUtil.printf("%->5s %->38s %->20s %->9s", args);
					}
					catch (InvalidFormatException e) {}
					
					lines.add(line);					
				}
				catch (DBException e) {					
					throw new ToolException(
							new ELMessage(e.getMsg(), "SYSTEMTOOLS54000"));
				}
			}
		}
		// fetch all the nodes from all streams
		else if (byStatus) {
			try {				
				// fetch nodes of all statuses
				if(status == null) {
					nodes = execLoader.loadExecNodes();
				}
				// grep nodes by status
				else {
					status.toUpperCase();
					nodes = execLoader.loadExecNodes(status);
				}				
			}
			catch (DBException e) {
				throw new ToolException(
						new ELMessage(e.getMsg(), "SYSTEMTOOLS54000"));
			}

			// process the result
			// loop through the list and construct lines
			int elems = nodes.size();
			for (int i = 0; i < elems; i++) {
				node = nodes.get(i);

				// internal error
				try {					
					String[] args = {""+node.nodeID, node.name, node.streamName, node.host, nodeStatusLoader.getNodeStatus(node.nodeID)};
					String line = new String();
					try {
						// The cross-stream layout adds a stream column and narrows name to 19, so
						// it no longer lines up with the header.
						line = StringUtil.printf("%->5s %->19s %->19s %->20s %->9s", args);
					}
					catch (InvalidFormatException e) {}
					
					lines.add(line);					
				}
				catch (DBException e) {					
					throw new ToolException(
							new ELMessage(e.getMsg(), "SYSTEMTOOLS54000"));
				}
			}			
		}
		
		return lines;
	}
	
	/**
	 * Get the link browser for the given node of this stream.
	 * 
	 * @param nodeID				ID of the node to be browsed
	 * @return 						the LinkBrowser object
	 */
	@Override
	public LinkBrowser getLinkBrowser(NodeId nodeID) {
		return new DbLinkBrowser(streamID, nodeID.getValue().intValue());
	}
	
	/* (non-Javadoc)
	 * @see com.veldetia.eventlink.core.tools.management.NodeBrowser#getNodeStatus(com.veldetia.eventlink.id.NodeId)
	 */
	@Override
	public NodeState getNodeStatus(NodeId nodeID) {
		DBStatusLoader statusLoader = new DBStatusLoader();
		try {
			// NodeState.valueOf throws IllegalArgumentException on a status text that matches no
			// constant; a DB error is printed and null is returned.
			return NodeState.valueOf(statusLoader.getNodeStatus(nodeID.getValue().intValue()));
		} catch (DBException e) {
			System.out.println(e);
		}
		return null;
	}
}
