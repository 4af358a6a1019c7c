package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.AbstractBrowser;

/**
 * Class representing concise table iteration of nodes.
 * 
 * 
 */
public abstract class ConciseNodeBrowser extends AbstractBrowser {

	/**
	 * The title uses the same 5/40/30 column widths as the rows from ConciseDbNodeBrowser.getData,
	 * so both must change together.
	 */
	public ConciseNodeBrowser() {
		super();

		title = new String();
		String id = "ID";
		String pname = "Name";
		String desc = "Description";
		String[] args = { id, pname, desc };
		try {
			title = StringUtil.printf("%->5s %->40s %->30s", args);
		} catch (InvalidFormatException e) {
			// should never reach here
		}
	}

	/**
	 * Returns node name for the given id.
	 * 
	 * @param id
	 *            - Node id.
	 * @return Node name.
	 */
	public abstract String getNodeName(int id);

	/**
	 * Gets node version id of given node.
	 * 
	 * @param nodeName
	 *            - Name of the node.
	 * @return Node version id or null if node name cannot be resolved.
	 */
	public abstract Long getNodeVersionId(String nodeName);

}
