/*
 * Fills in configuration data that a DataHandler marks as required by asking the operator on the
 * console. resolve checks four data kinds in a fixed order: default host, node hosts, node
 * parameters and node schedules. For each kind that is required, it reads the old values from the
 * handler, runs a prompt loop and writes the answers back through the matching setter. Host
 * prompts list the HostBrowser entries and turn a typed ID into a host name, while parameter and
 * schedule prompts share one four-option menu. setHandler must be called before resolve, because
 * resolve uses the handler field without a check.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.ParamValueType;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.services.ResponseDto.DataPair;
import com.veldetia.eventlink.services.ResponseDto.DataType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractiveMissingDataResolver implements MissingDataResolver {

	/**
	 * Supplies the host list and the ID-to-name lookup for every host prompt.
	 */
	private HostBrowser hostBrowser;
	private DataHandler dataHandler;


	public InteractiveMissingDataResolver(HostBrowser hostBrowser) {
		this.hostBrowser = hostBrowser;
	}

	@Override
	public void setHandler(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	@Override
	public DataHandler getHandler() {
		return dataHandler;
	}

	@Override
	public void resolve() {
		if (dataHandler.isRequired(DataType.HOST)) {
			dataHandler.setDefaultHost(modifyDefaultHost(dataHandler.getOldDefaultHost()));
		}
		if (dataHandler.isRequired(DataType.HOSTS)) {
			dataHandler.setNodeHosts(modifyNodeHosts(dataHandler.getOldNodeHosts()));
		}
		if (dataHandler.isRequired(DataType.PARAMETERS)) {
			dataHandler.setNodeParameters(overwriteNodeParams(dataHandler.getOldNodeParameters()));
		}
		if (dataHandler.isRequired(DataType.SCHEDULES)) {
			dataHandler.setNodeSchedules(overwriteNodeSchedules(dataHandler.getOldNodeSchedules()));
		}
	}


	/**
	 * Returns the names of nodes for which option 1 or 3 was chosen, which keeps the current
	 * installation's schedule. Entries whose old value is null, empty or equal to the new value
	 * are skipped without a prompt.
	 */
	private List<String> overwriteNodeSchedules(Map<String, DataPair<String, String>> nodeSchedules) {

		boolean replaceAll = false;
		List<String> modifiedSchedules = new ArrayList<String>();

		for (String nodeName : nodeSchedules.keySet()) {

			DataPair<String, String> valuePair = nodeSchedules.get(nodeName);

			String oldValue = valuePair.getOld();
			String newValue = valuePair.getNew();

			if (oldValue == null || oldValue.equals("") || oldValue.equals(newValue)) {
				continue;
			}

			// After option 3, each later node with a differing schedule is added without asking.
			if (replaceAll) {
				modifiedSchedules.add(nodeName);
				continue;
			}

			System.out.println("\nNode: " + nodeName + ". Replace schedule setting?");

			int id = querySchedule(nodeName, newValue, oldValue, modifiedSchedules);

			// Option 4 returns at once, so no later node is added to the list.
			if (id == 3) {
				replaceAll = true;
			} else if (id == 4) {
				return modifiedSchedules;
			}
		}
		return modifiedSchedules;
	}

	/**
	 * Builds, per node, the list of parameter names whose current installation value was kept
	 * (option 1 or 3). Unlike schedules, every parameter is asked about, even when the old and new
	 * values match.
	 */
	private Map<String, List<String>> overwriteNodeParams(Map<String, List<DataPair<NodeParam, String>>> nodeParameters) {

		boolean replaceAll = false;
		Map<String, List<String>> modifiedParams = new HashMap<String, List<String>>();

		for (String nodeName : nodeParameters.keySet()) {
			// Each node reached gets an entry, which stays empty if nothing was kept.
			modifiedParams.put(nodeName, new ArrayList<String>());
			for (DataPair<NodeParam, String> pair : nodeParameters.get(nodeName)) {

				String newValue = pair.getNew();

				NodeParam param = pair.getOld();
				String oldValue =  param.getValue();
				// A missing configuration value is shown as an empty string.
				if (newValue == null) {
					newValue = "";
				}
				// Stored password values are decrypted only for display in the menu, and empty
				// ones are left as they are.
				if (param.getName() != null && param.getValueType() == ParamValueType.PASSWORD &&
						oldValue != null && !oldValue.equals("")) {
					oldValue = AESUtil.decrypt(oldValue);
				}
				// The flag is not reset per node, so option 3 on one node also keeps every
				// parameter of all later nodes.
				if (replaceAll) {
					modifiedParams.get(nodeName).add(param.getName());
					continue;
				}
				System.out.println("\nNode: " + nodeName + " Parameter: " +
						param.getName() + ". Replace installation site specific parameter?");

				int id = queryParameter(param.getName(), newValue, oldValue, modifiedParams.get(nodeName));

				// Option 4 returns the map as built so far, so nodes not yet reached have no entry
				// at all.
				if (id == 3) {
					replaceAll = true;
				} else if (id == 4) {
					return modifiedParams;
				}
			}
		}
		return modifiedParams;
	}

	/**
	 * Asks for a host ID for each node and returns a map from node name to chosen host name.
	 * newHosts remembers answers by old host name. When a later node has the same old name, the
	 * earlier answer is stored first; a valid new answer then overwrites it, and an invalid one
	 * leaves it in place. An IOException ends the loop and returns what was gathered.
	 */
	private Map<String, String> modifyNodeHosts(Map<String, String> nodeHosts) throws PackageException {

		// behaviour of multiple nodes with same invalid host name is not defined
		// so we can't assure what host name is going to be configured on these nodes
		// before or after modification/resolve
		Map<String, String> newHosts = new HashMap<String, String>();
		Map<String, String> modifiedHosts = new HashMap<String, String>();
		try {
			for (String nodeName : nodeHosts.keySet()) {
				String hostName = nodeHosts.get(nodeName);
				if (newHosts.containsKey(hostName)) {
					modifiedHosts.put(nodeName, newHosts.get(hostName));
				}
				String message = "\nGive host ID for node " + nodeName + " (invalid host name in configuration is: "
						+ hostName + ")";
				String newName;
				// A null result means an invalid ID was typed, and the node keeps no new entry
				// from this prompt.
				if ((newName = queryHost(message)) == null) {
					continue;
				}
				modifiedHosts.put(nodeName, newName);
				newHosts.put(hostName, newName);
			}
		} catch (IOException e) {} // unable to read from stdin

		return modifiedHosts;
	}

	/**
	 * Returns the chosen host name, null after an invalid ID, or an empty string if reading stdin
	 * failed.
	 */
	private String modifyDefaultHost(String oldName) throws PackageException {
		String tmpName = "";
		System.out.println("");
		String message = "\nGive host ID for default host (invalid default host in configuration is: "
				+ oldName + ")";
		try {
			tmpName = queryHost(message);
		} catch (IOException e) {} // unable to read from stdin

		return tmpName;
	}

	/**
	 * Lists the hosts, reads one ID and maps it to a host name. A non-numeric line is reported as
	 * an invalid host id.
	 */
	private String queryHost(String message) throws IOException {
		BufferedReader in = Console.reader();
		// print host browser contents:
		String title = hostBrowser.getTitle();
		List<String> lines = hostBrowser.getData();
		// With no hosts to choose from, a PackageException is thrown instead of prompting.
		if (!lines.isEmpty()) {
			System.out.println(title);
			for (String line : lines) {
				System.out.println(line);
			}
			System.out.println(message);
			String line = in.readLine();
			int id;
			try {
				// At end of input readLine gives null, which parseInt also rejects with
				// NumberFormatException.
				id = Integer.parseInt(line);
			} catch (NumberFormatException e) {
				System.out.println("");
				System.out.println("Invalid host id " + line);
				// An extra line is read and discarded, so the operator must press Enter after the
				// error before the next prompt.
				line = in.readLine();
				return null;
			}
			String newName;
			// An ID that the browser does not map to a host gives null, followed by the same
			// pause.
			if ((newName = hostBrowser.getHostName(id)) == null) {
				System.out.println("");
				System.out.println("Invalid host id " + id);
				line = in.readLine();
				return null;
			}
			System.out.println("");
			return newName;
		}

		throw new PackageException(new ELMessage("SYSTEMTOOLS52009"));
	}

	private int querySchedule(String nodeName, String newValue, String originalValue, List<String> modifiedSchedules) {
		String queryString = "schedule setting";
		return query(nodeName, newValue, originalValue,
				modifiedSchedules, queryString);
	}

	private int queryParameter(String param, String newValue, String originalValue,
			List<String> params) {
		String queryString = "installation site specific parameter";
		return query(param, newValue, originalValue, params, queryString);
	}

	/**
	 * Prints the four options and reads lines until one parses to 1, 2, 3 or 4, then returns it.
	 * Options 1 and 3 append addedString to addedStrings; options 2 and 4 leave the list alone.
	 * Callers act on 3 and 4 for the remaining entries. Example: the input 7 prints Invalid option
	 * and asks again, then the input 3 adds the name and returns 3.
	 */
	private int query(String addedString, String newValue, String originalValue,
			List<String> addedStrings, String queryString) {
		System.out.println("1     Use value in current installation: " + originalValue);
		System.out.println("2     Use value in configuration: " + newValue);
		System.out.println("3     Use the values in current installation for each remaining " + queryString);
		System.out.println("4     Use the values in configuration for each remaining " + queryString + "\n");
		// Zero starts the loop because it is not a valid option.
		int id = 0;
		BufferedReader in = Console.reader();
		String inBuffer;
		while (id != 1 && id != 2 && id != 3 && id != 4) {
			try {
				inBuffer = in.readLine();
				// A non-numeric line is reported as an invalid option and asked again.
				id = Integer.parseInt(inBuffer);
				if (id == 1 || id == 3) {
					// use old value
					addedStrings.add(addedString);
				} else if (id == 2 || id == 4) {
					// use new value
				} else {
					System.out.println("Invalid option");
				}
			} catch (IOException e2) {
			} catch (NumberFormatException e3) {
				System.out.println("Invalid option");
			}
		}
		return id;
	}
}
