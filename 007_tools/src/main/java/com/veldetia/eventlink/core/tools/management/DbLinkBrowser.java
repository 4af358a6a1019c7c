package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLinkLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.StreamId;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one node's output links in the current version of its stream.
 */
public class DbLinkBrowser extends AbstractLinkBrowser {
	private List<String> linkNames = new ArrayList<String>();
	private StreamId streamID;
	private int nodeID;

	public DbLinkBrowser(StreamId streamID, int nodeID) {
		super();
		
		this.streamID = streamID;
		this.nodeID = nodeID;
	}

	/**
	 * Get the list of node's output links.
	 * 
	 * @return 						list of link entries
	 */
	@Override
	public List<String> getData()
	 	throws ToolException {
	
		List<String> lines = new ArrayList<String>();
		int currentStreamVersionID = 0;

		DBStreamLoader streamLoader = new DBStreamLoader();
		DBStream stream = new DBStream();
		
		// try to load the desired stream
		try {
			stream = streamLoader.getCurrentVersion(streamID);
		}
		catch (DBException e) {
			throw new ToolException(
					new ELMessage(e.getMsg(), "SYSTEMTOOLS54004"));
		}
		
		// A stream that has no current version is reported under its own message code rather than
		// as a DB error.
		if (stream == null)
			throw new ToolException(
					new ELMessage("SYSTEMTOOLS54005", ""+streamID));
		
		// find the current active stream version
		try {
			// The stream is looked up a second time through the streamID of the loaded record to
			// get its active version.
			currentStreamVersionID = streamLoader.getCurrentVersion(stream.streamID).streamVersionID;
		}
		catch (DBException e) {
			throw new ToolException(
					new ELMessage(e.getMsg(), "SYSTEMTOOLS54004"));
		}
		
		// load the current node's output links
		DBNodeLinkLoader nodeLoader = new DBNodeLinkLoader();
		try {
			// The names are kept in the field so that getLinkName can resolve the numbers shown in
			// the listing.
			linkNames = nodeLoader.loadLinks(nodeID, currentStreamVersionID);
		}
		catch (DBException e) {			
			throw new ToolException(
					new ELMessage(e.getMsg(), "SYSTEMTOOLS54004"));
		}
		
		// loop through the list and construct lines
		int elems = linkNames.size();
		for (int i = 0; i < elems; i++) {
			// Link numbers are 1-based positions in linkNames, which is how getLinkName reads
			// them.
			String[] args = {
					""+(i+1),
					linkNames.get(i)};
				
			String line = new String();				
			line = StringUtil.printf("%->5s %->70s", args);
			
			lines.add(line);
		}
		
		return lines;
	}
	
	/**
	 * Returns the name of the link with the given ID.
	 * 
	 * @param id					1-based link ID
	 * @return 						the link name, or null if the ID is out of range
	 */
	@Override
	public String getLinkName(int id) {
		// check whether the given ID fits into the array
		if (id > linkNames.size())
			return null;
	
		// return link's name
		else if (id > 0)
			return linkNames.get(id-1);
		else
			return null;
	}

}
