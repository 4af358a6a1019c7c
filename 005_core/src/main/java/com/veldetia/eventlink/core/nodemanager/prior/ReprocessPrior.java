/*
 * Validates a reprocessing request and turns it into an order on a running node. The handler
 * parses a nonzero node ID, looks the node up through the node monitor, then requires storagename,
 * fileid and priority before grouping the fileid entries by slot. The grouped map goes to the
 * node's reprocessNow with the storage name and priority. A node exception becomes an
 * ORIException, and success returns a small JSON status. Missing or malformed parameters give 400
 * and an unknown node gives 404.
 */
package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.monitor.NodeMonitor;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <B>ORI COMMAND ORDERING NODE REJECTED STORAGE REPROCESSING</B>
 * <p>
 * parameters:
 * <p>
 * nodeid = NODE ID mandatory
 * <p>
 * storagename = storage name mandatory
 * <p>
 * fileid = comma separated list of slot or slot/file entries that should be
 * processed mandatory
 * <p>
 * priority = execution priority of the reprocess order mandatory
 */
@ExcludeObfuscate
public class ReprocessPrior implements ORIPrior {

	private NodeMonitor nodeMonitor;
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * setter for the nodeMonitor
	 * 
	 * @param nodeMonitor
	 *            the NodeMonitor to set
	 */
	@ExcludeObfuscate
	public void setNodeMonitor(NodeMonitor nodeMonitor) {
		this.nodeMonitor = nodeMonitor;
	}

	@Override
	public ORIResponse handleRequest(ORIRequest request) throws ORIException {

		logger.finest("Starting to handle request: " + request.toString());
		long nodeID = 0;
		ProcessNode node = null;
		ORIResponse response = new ORIHttpResponse();

		try {
			// Integer.parseInt also throws NumberFormatException for a missing (null) parameter,
			// so an absent nodeid is reported as 400 here too.
			nodeID = Integer.parseInt(request.getParameter("nodeid"));
		} catch (NumberFormatException exp) {
			response.setError(400);
			logger.warning("nodeid must be number: " + request.toString());
			return response;
		}

		if (nodeID == 0) {
			response.setError(400);
			logger.warning("nodeid is not valid: " + request.toString());
			return response;
		}

		// The lookup runs before the other parameters are checked; a null result only matters once
		// they are present, where it leads to the 404 branch below.
		node = nodeMonitor.getNode(nodeID);

		// Parameters for reprocessing
		String storage = request.getParameter("storagename");
		String fileID = request.getParameter("fileid");
		String priority = request.getParameter("priority");
		// slots keeps each slot once in first-seen order and fileIDs collects every file part;
		// both feed only the log message, while slotsFiles is what the node receives.
		List<String> slots = new ArrayList<String>();
		List<String> fileIDs = new ArrayList<String>();

		if (storage != null && fileID != null && priority != null) {

			String[] slotsFilesList = fileID.split(",");
			Map<String, List<String>> slotsFiles = new HashMap<String, List<String>>();

			for (int i = 0; i < slotsFilesList.length; i++) {
				// Example: "s1/f1,s1/f2,s2" gives slotsFiles {s1=[f1,f2], s2=[]}; an entry without
				// a slash selects its slot with an empty file list, and text after a second slash
				// is ignored.
				String[] slotFile = slotsFilesList[i].split("/");

				if (!slotsFiles.containsKey(slotFile[0])) {
					slots.add(slotFile[0]);
					slotsFiles.put(slotFile[0], new ArrayList<String>());
				}

				if (slotFile.length != 1) {
					fileIDs.add(slotFile[1]);
					slotsFiles.get(slotFile[0]).add(slotFile[1]);
				}
			}

			if (node != null) {
				try {
					logger.finest("Writing reprocess order for node (" + nodeID + "), storage (" + storage + "), slots (" + slots + ") files (" + fileIDs + "), priority (" + priority + ")");
					node.reprocessNow(storage, priority, slotsFiles);
				} 
				catch (NodeException msgExc) {
					// The node's message is wrapped with a fixed message code and thrown, so the
					// failure reaches the caller instead of becoming an error response.
					throw new ORIException (new ELMessage(msgExc.getMsg(), "NODEMANAGER01047"));
				}
				response.setContent("{\"status\":\"OK\"}", "application/json");
			} else {
				response.setError(404);
				logger.warning("ORI Server node not found: " + request.toString());
			}
		} else {
			response.setError(400);
			logger.warning("ORI Server mandatory parameters missing: " + request.toString());
		}
		return response;
	}
}
