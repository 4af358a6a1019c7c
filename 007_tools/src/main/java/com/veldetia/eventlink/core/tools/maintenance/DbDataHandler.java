package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.packages.Host;
import com.veldetia.eventlink.core.tools.packages.PackageParameter;
import com.veldetia.eventlink.core.tools.packages.PackageSchedule;
import com.veldetia.eventlink.services.ResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database based data handling in parameter diff processing.
 * 
 * 
 */
public class DbDataHandler implements DataHandler {

	/** Package input. */
	private ELPackage pack;

	/** System id of the stream. */
	int streamVersionID = 0;

	/** Current map. */
	Map mutableMap;

	/** Set of ALL nodes in the current map. */
	Set mutableNodes;

	/** Old default hostname (before setting to the new hostname). */
	String oldDefaultHost;

	/** Old hostnames (before being set to new ones). */
	Map<String, String> oldNodeHosts = new HashMap<String, String>();

	/** Old node parameters and new values (before setting from the database). */
	Map<String, List<ResponseDto.DataPair<NodeParam, String>>> oldNodeParameters = new HashMap<String, List<ResponseDto.DataPair<NodeParam, String>>>();

	/** Old node schedules (before setting from the database). */
	Map<String, ResponseDto.DataPair<String, String>> oldNodeSchedules = new HashMap<String, ResponseDto.DataPair<String, String>>();

	/**
	 * Constructor. Loads old data from DB if available.
	 * 
	 * @param pack
	 *            - Package that contains new (system) data that can replace the old data.
	 */
	public DbDataHandler(ELPackage pack) {
		this.pack = pack;

		// A default host is kept as old only when the package host does not validate, and
		// isRequired(HOST) then reports true.
		if (!pack.validateHost()) {
			oldDefaultHost = pack.getProperty("default_host");
		}
		// The stream version ID must be known before the node lookups below, which all use it.
		setStreamName();

		listOldNodeHosts();
		// A negative stream version ID means the stream could not be resolved, so parameter and
		// schedule diffs are skipped.
		if (streamVersionID < 0) // check if it was all good (otherwise it's no use going through the lists)
			return;

		listOldNodeParams();
		listOldNodeSchedules();
	}

	/**
	 * Sets stream version ID. stream version ID is needed to be able to load host names, schedules and parameters from
	 * the database.
	 * 
	 * @throws <code>PackageException</code>
	 */
	private void setStreamName() {
		String streamName = pack.getProperty("name");

		DBExecLoader execLoader = new DBExecLoader();
		try {
			streamVersionID = execLoader.getStreamVersionID(streamName);
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52008"));
		}
	}

	@Override
	public boolean isRequired(ResponseDto.DataType dataType) {
		switch (dataType) {
			case HOST:
				return (oldDefaultHost != null);
			case HOSTS:
				// Each kind of update is needed only while its old-value collection is non-empty;
				// the matching setter clears it.
				return ((oldNodeHosts != null) && !oldNodeHosts.keySet().isEmpty());
			case PARAMETERS:
				return ((oldNodeParameters != null) && !oldNodeParameters.keySet().isEmpty());
			case SCHEDULES:
				return ((oldNodeSchedules != null) && !oldNodeSchedules.keySet().isEmpty());
			default:
				return false;
		}
	}

	@Override
	public void setDefaultHost(String host) {
		pack.setProperty("default_host", host);
		// Clearing the old host makes isRequired(HOST) false after the update.
		oldDefaultHost = null;
	}

	@Override
	public void setNodeHosts(Map<String, String> hostsByNodeName) {
		// set values for all nodes in the map where a new hostname is given
		for (String nodeName : hostsByNodeName.keySet()) {
			// take the node's iterator Map
			Map mutableHostsMap = (Map) mutableMap.get(nodeName);
			// take the node's iterator Host var
			Host host = (Host) mutableHostsMap.get("Host");
			// set as chosen by user
			host.setValue(hostsByNodeName.get(nodeName));
		}
		// Only the nodes named in the argument are updated, but all pending host entries are
		// cleared.
		oldNodeHosts.clear();
	}

	@Override
	public void setNodeParameters(Map<String, List<String>> paramsByNodeName) {
		DBNodeLoader nodeLoader = new DBNodeLoader();

		try {
			// Traverse all nodes in the map.
			// nodeName is the node's name which has achanged param
			for (String nodeName : paramsByNodeName.keySet()) {
				// iterator for all params of the map
				Map mutableParametersMap = (Map) mutableMap.get(nodeName);
				// iterator for params in the node
				List mutableParameters = (List) mutableParametersMap.get("Parameters");

				// nodeVersionId for the current node in the map (this is needed to sync the parameter name)
				int nodeVersionID = nodeLoader.getNodeVersionID(streamVersionID, nodeName);

				// the changed params for the node
				for (int i = 0; i < mutableParameters.size(); i++) {
					// the map iterator var in the list of changed params for the node
					PackageParameter param = (PackageParameter) mutableParameters.get(i);
					// if the map param values corresponds to any param value chosen by the user
					if (paramsByNodeName.get(nodeName).contains(param.getName())) {
						// find the DB value by the param name, then sync the param
						String DBValue = nodeLoader.getNodeParamValue(nodeVersionID, param.getName());
						// The parameter is overwritten with the database value; values of type "P"
						// are decrypted first, as in listOldNodeParams.
						if (param.getValueType().equals("P") && (DBValue != null) && !DBValue.equals("")) {
							DBValue = AESUtil.decrypt(DBValue);
						}
						param.setValue(DBValue);
					}
				}
			}
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52007"));
		}
		oldNodeParameters.clear();
	}

	@Override
	public void setNodeSchedules(List<String> nodeNames) {
		DBNodeLoader nodeLoader = new DBNodeLoader();

		try {
			// Traverse all nodes in the map.
			// node is the node's name which has a changed schedule
			for (String nodeName : nodeNames) {
				// iterator for the str in the map with the given node name
				Map mutableSchedulesMap = (Map) mutableMap.get(nodeName);
				// the iterator for the schedule in the node
				PackageSchedule schedule = (PackageSchedule) mutableSchedulesMap.get("Schedule");
				// A node id of -1 means the node is not in the database, so its package schedule
				// stays as it is.
				int nodeID = nodeLoader.getNodeID(streamVersionID, nodeName);
				if (nodeID == -1) {
					continue;
				}

				// get the DB value for the current node
				String DBValue = nodeLoader.getNodeScheduleValue(nodeID);
				// set the pkg-s variable to the DB value
				schedule.setValue(DBValue);
			}
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52006"));
		}
		oldNodeSchedules.clear();
	}

	@Override
	public String getOldDefaultHost() {
		return oldDefaultHost;
	}

	@Override
	public Map<String, String> getOldNodeHosts() {
		return oldNodeHosts;
	}

	@Override
	public Map<String, List<ResponseDto.DataPair<NodeParam, String>>> getOldNodeParameters() {
		return oldNodeParameters;
	}

	@Override
	public Map<String, ResponseDto.DataPair<String, String>> getOldNodeSchedules() {
		return oldNodeSchedules;
	}

	/**
	 * Fills the list of old node schedules. This is done by comparing schedules given in package with the DB values. If
	 * a differing DB value is found, it is added to the list of old schedules. Also, new package values are added to the
	 * map.
	 * 
	 * @throws <code>PackageException</code>
	 */
	private void listOldNodeSchedules() {
		DBNodeLoader nodeLoader = new DBNodeLoader();
		// create the iterator for the nodes
		Iterator iter = mutableNodes.iterator();

		try {
			// traverse all nodes in the nodes variable
			while (iter.hasNext()) {
				String nodeName = (String) iter.next();

				int nodeID = 0;

				// the iterator for the str in the map with the given node name
				Map mutableSchedulesMap = (Map) mutableMap.get(nodeName);
				// the iterator for the schedule in the node
				PackageSchedule schedule = (PackageSchedule) mutableSchedulesMap.get("Schedule");
				if (schedule == null) {
					continue;

				}

				nodeID = nodeLoader.getNodeID(streamVersionID, nodeName);

				if (nodeID == -1) {
					continue;
				}

				String value = schedule.getValue();
				String DBValue = nodeLoader.getNodeScheduleValue(nodeID);

				// An empty or missing database schedule is never reported as a difference.
				if ((DBValue == null) || DBValue.equals("")) {
					continue;
				}

				// DBValue set only if it is different from the value in the package
				if (!DBValue.equals(value)) {
					// Each pair holds the database value first and the package value second.
					oldNodeSchedules.put(nodeName, new ResponseDto.DataPair<String, String>(DBValue, value));
					continue;
				}
			}
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52006"));
		}
	}

	/**
	 * Fills map of old node params: nodeName is the key for that node's Map, the values are NodeParam objects
	 * 
	 * @throws <code>PackageException</code>
	 */
	private void listOldNodeParams() {
		// iterator for the nodes
		Iterator iter = mutableNodes.iterator();

		DBNodeLoader nodeLoader = new DBNodeLoader();

		try {
			// traverse all nodes
			while (iter.hasNext()) {
				String nodeName = (String) iter.next();
				int nodeVersionID = 0;

				// iterator for all params of the map
				Map mutableParametersMap = (Map) mutableMap.get(nodeName);
				// iterator for params in the node
				List mutableParameters = (List) mutableParametersMap.get("Parameters");
				// Nodes with no parameters skip the database lookup altogether.
				if ((mutableParameters == null) || (mutableParameters.size() == 0)) {
					continue;
				}
				nodeVersionID = nodeLoader.getNodeVersionID(streamVersionID, nodeName);
				// A node version ID of -1 means the node is unknown in the database, so it has no
				// old parameters.
				if (nodeVersionID == -1) {
					continue;
				}

				// traverse all params in the node
				for (int i = 0; i < mutableParameters.size(); i++) {
					PackageParameter param = (PackageParameter) mutableParameters.get(i);
					String name = param.getName();
					String value = param.getValue();
					String DBValue = nodeLoader.getNodeParamValue(nodeVersionID, name);

					if (value == null) {
						// A null package value is compared as "", so it differs from any non-empty
						// database value.
						value = "";
					}
					// decryption when the paramValue in DB is not empty and paramName in deployable is a P
					if ((name != null) && param.getValueType().equals("P") && (DBValue != null) && !DBValue.equals("")) {
						// Database values for parameters of value type "P" are stored encrypted
						// and are decrypted before the comparison, so equal plain values do not
						// show up as a difference.
						DBValue = AESUtil.decrypt(DBValue);
					}

					// check param value
					if (DBValue != null && !DBValue.equals(value)) {
						NodeParam old = new NodeParam();
						old.setName(name);
						old.setValue(DBValue);

						if (oldNodeParameters.get(nodeName) == null) {
							oldNodeParameters.put(nodeName, new ArrayList<ResponseDto.DataPair<NodeParam, String>>());
						}
						// Pairs are grouped per node in parameter order, with the old database
						// parameter as key and the package value as value.
						oldNodeParameters.get(nodeName).add(new ResponseDto.DataPair<NodeParam, String>(old, value));
					}
				}
			}
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52007"));
		}
	}

	/**
	 * Creates temporary map of nodes (only those nodes have entries which have different hosts then the package ones)
	 * 
	 * @throws <code>PackageException</code>
	 */
	private void listOldNodeHosts() {
		DBHostLoader hostLoader = new DBHostLoader();
		List<String> knownHosts = new ArrayList<String>();
		// read all hostnames from DB
		try {
			// Passing null loads every host known to the database.
			List<DBHost> knownHostList = hostLoader.loadHosts(null);
			for (int i = 0; i < knownHostList.size(); i++) {
				DBHost tmpHost = knownHostList.get(i);
				String hostName = tmpHost.hostName;
				knownHosts.add(hostName);
			}
		} catch (DBException e) {
			throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52005"));
		}

		// obtain the map from the package having all the nodes
		mutableMap = pack.getMutableParameters();

		// mutableNodes is the set of all nodes (when chosing the new param hosts by user, this set holds all the nodes)
		mutableNodes = mutableMap.keySet();

		// create the iterator for the nodes
		Iterator iter = mutableNodes.iterator();

		// traverse all nodes
		while (iter.hasNext()) {
			String nodeName = (String) iter.next();
			// if there is no proper node name
			if (nodeName.equals("")) {
				continue;
			}
			// the node's iterator Map
			Map mutableHostsMap = (Map) mutableMap.get(nodeName);
			// the node's iterator Host var
			Host host = (Host) mutableHostsMap.get("Host");
			// continue if the host is null
			if (host == null) {
				continue;
			}
			String hostName = host.getValue();
			// continue if the hostname is null
			if (hostName == null)
				continue;

			// add the nodeName : hostname map entry to the result map only if DB does not contain that host
			if (knownHosts.contains(hostName) == false) {
				// Only hosts not already in the database are recorded, keyed by node name, for the
				// user to replace.
				oldNodeHosts.put(nodeName, hostName);
			}
		}
	}
}
