package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.services.ResponseDto;

import java.util.List;
import java.util.Map;

/**
 * Interface for data handling in parameter diff processing.
 * 
 * 
 */
public interface DataHandler {

	/**
	 * Evaluates whether a data updating operation is required for a particular data type.
	 * 
	 * @param type
	 *            - Type of the data.
	 * @return True if data update is required.
	 */
	public boolean isRequired(ResponseDto.DataType type);

	/**
	 * Updates hostname in the target data structure.
	 * 
	 * @param host
	 *            - New hostname.
	 */
	public void setDefaultHost(String host);

	/**
	 * Updates node hostname for each node in given map.
	 * 
	 * @param hostsByNodeName
	 *            - Map consisting of node names as keys and new hostnames of the specific nodes as values.
	 */
	public void setNodeHosts(Map<String, String> hostsByNodeName);

	/**
	 * Replaces the specified set of parameters with data obtained from the database (or other source). The map holds
	 * lists of destination parameters by destination node names (hosting the parameters).
	 * 
	 * @param paramsByNodeName
	 *            - Map of parameter as values grouped by the name of the destination node.
	 */
	public void setNodeParameters(Map<String, List<String>> paramsByNodeName);

	/**
	 * Replaces the specified set of schedules with data obtained from the database (or other source).
	 * 
	 * @param nodeNames
	 *            - List of destination nodes.
	 */
	
	public void setNodeSchedules(List<String> nodeNames);

	/**
	 * Gets old default location.
	 * 
	 * @return Old default location.
	 */
	public String getOldDefaultHost();

	/**
	 * Gets values of old node locations from the target data structure (usually database). Each entry consists of node
	 * name and location as a key-value pair.
	 * 
	 * @return Map of locations of nodes.
	 */
	public Map<String, String> getOldNodeHosts();

	/**
	 * Gets values of old node parameters from the target data structure (usually database). Each entry consists of name
	 * of node as a key and list of old-new parameters where each parameter has:
	 * <ul>
	 * <li><code>DataPair.key</code> set to old parameter value from database
	 * <li><code>DataPair.value</code> set to new parameter value from package
	 * </ul>
	 * 
	 * @return Map of node parameters.
	 */
	public Map<String, List<ResponseDto.DataPair<NodeParam, String>>> getOldNodeParameters();

	/**
	 * Gets values of old node schedules from the target data structure (usually database). Each entry consists of name
	 * of node as a key and old-new schedules operating as a key-value pair:
	 * <ul>
	 * <li><code>DataPair.key</code> set to old node schedule value from database
	 * <li><code>DataPair.value</code> set to new node schedule value from package
	 * </ul>
	 * 
	 * @return Map of node schedules.
	 */
	public Map<String, ResponseDto.DataPair<String, String>> getOldNodeSchedules();
}
