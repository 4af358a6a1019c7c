package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing concise table iteration of database nodes.
 * 
 * 
 */
public class ConciseDbNodeBrowser extends ConciseNodeBrowser {

	/** Character that marks unset flag (for nodes flag table representation). */
	private static final char UNSET_FLAG = ' ';

	/** Character that marks multi-NE flag (for nodes flag table representation). */
	private final static char MULTI_NE_FLAG = 'M';

	/** Index of multi-NE flag in flag field. */
	private static final int MULTI_NE_FLAG_IDX = 3;

	/** List of nodes, on which the browser iterates. */
	private List<DBStruct> nodes = new ArrayList<DBStruct>();

	/** Stream name to browse nodes for. */
	String streamName;

	/** Stream version id for the stream name. */
	int streamVersion;

	/** Stream configuration loader */
	DBStreamConfigLoader streamConfigLoader = new DBStreamConfigLoader();

	/** Stream configuration structure. */
	DBStruct streamConfig;

	/**
	 * Constructor. Prepares data according to stream name and flag for displaying only multi-NE node types.
	 * 
	 * @param name Stream name.
	 * 
	 * @param version Stream version.
	 * 
	 * @param onlyMultiNENode
	 *            - if true, only nodes that works with multiple NEs.
	 * 
	 * @throws <code>DBException</code>
	 */
	public ConciseDbNodeBrowser(String name, int version, boolean onlyMultiNENode) throws DBException {

		// Both the stream name and the version select the loaded configuration, and any
		// DBException from the load leaves the browser unbuilt.
		streamConfig = streamConfigLoader.loadStreamConfig(name, version);
		List<DBStruct> allNodes = streamConfig.getStructs("Nodes");
		if (onlyMultiNENode) {
			boolean isMultiNe = false;
			for (DBStruct node : allNodes) {
				String flags = node.getString("NodeFlags");
				// A node counts as multi-NE only when its flag string holds 'M' at index 3; a
				// shorter flag string never qualifies.
				isMultiNe = isCharAtPosition(flags, MULTI_NE_FLAG, MULTI_NE_FLAG_IDX);
				if (isMultiNe) {
					nodes.add(node);
				}
			}
		} else {
			// Without the filter the browser iterates the loader's own list rather than a copy.
			nodes = allNodes;
		}

		streamName = name;
		streamVersion = version;
	}

	@Override
	public List<String> getData() throws ToolException {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < nodes.size(); i++) {
			DBStruct node = nodes.get(i);
			// The displayed ID is one-based, so row i shows i + 1 and matches the id that
			// getNodeName expects.
			String[] args = { "" + (i + 1), node.getString("Name"),
					(node.getString("Description") == null ? "" : node.getString("Description")) };
			String line = null;
			try {
				// Columns are 5, 40 and 30 wide, the same widths as the title built in
				// ConciseNodeBrowser, so rows line up under the headers.
				line = StringUtil.printf("%->5s %->40s %->30s", args);
			} catch (InvalidFormatException e) {
				// should never reach here
			}
			lines.add(line);
		}
		return lines;
	}

	@Override
	public String getNodeName(int id) {
		// Ids run from 1 to nodes.size(); any id above that, or zero and below, yields null.
		if (id > nodes.size()) {
			return null;
		}
		if (id > 0) {
			DBStruct node = nodes.get(id - 1);
			return node.getString("Name");
		}
		return null;
	}

	@Override
	public Long getNodeVersionId(String nodeName) {
		for (DBStruct node : nodes) {
			// The first node whose name matches wins, so a duplicate name later in the list is
			// never returned.
			if (node.getString("Name").equals(nodeName)) {
				return node.getLong("Id");
			}
		}
		return null;
	}

	/**
	 * Return true if a flag array has the given flag in it. ' ' or any other character is interpreted as false. Also
	 * returns false if the flag string is too short to contain the flag.
	 * 
	 * @param flags Flag string.
	 * @param expected Flag character to look for.
	 * @param position Index of the flag in the flag string.
	 * @return True if the flag is set.
	 */
	private boolean isCharAtPosition(String flags, char expected, int position) {
		// With position 3, the flag string needs at least 4 characters; a shorter string counts as
		// not set.
		if (flags.length() <= position)
			return false;
		char flagChar = flags.charAt(position);
		if (flagChar == expected) {
			return true;
		} else if (flagChar == UNSET_FLAG) {
			return false;
		}
		return false;
	}
}
