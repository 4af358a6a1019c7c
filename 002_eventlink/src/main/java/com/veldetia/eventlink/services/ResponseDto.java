package com.veldetia.eventlink.services;

import com.veldetia.eventlink.common.NodeParam;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The server's answer to an import that still needs data from the user: which kinds of data are
 * required, and the current (old) values beside the package's (new) ones. {@link UserInputDto}
 * carries the user's answers back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseDto {

	public enum DataType {
		HOST, HOSTS, PARAMETERS, SCHEDULES
	}

	/**
	 * A pair of the old value (the key) and the new value (the value).
	 */
	public static class DataPair<O, N> extends AbstractMap.SimpleEntry<O, N> {

		private static final long serialVersionUID = 1L;

		/**
		 * SimpleEntry has no no-argument constructor, so Jackson builds the pair from the "key"
		 * and "value" properties it writes.
		 */
		@JsonCreator
		public DataPair(@JsonProperty("key") O oldValue, @JsonProperty("value") N newValue) {
			super(oldValue, newValue);
		}

		/**
		 * Hidden from JSON so each pair carries only key and value, the names the creator reads.
		 */
		@JsonIgnore
		public O getOld() {
			return getKey();
		}

		@JsonIgnore
		public N getNew() {
			return getValue();
		}
	}

	/**
	 * Starts empty, so nothing is required until added; the getter hands out this live set.
	 */
	private Set<DataType> requiredData = new HashSet<DataType>();

	private String defaultHost;

	/**
	 * The maps stay null until set, and then serialize as null.
	 */
	private Map<String, String> nodeHosts;

	private Map<String, List<DataPair<NodeParam, String>>> nodeParameters;

	private Map<String, DataPair<String, String>> nodeSchedules;

	public boolean isRequired(DataType dataType) {
		return requiredData.contains(dataType);
	}

	/**
	 * Removing a type that is absent does nothing.
	 */
	public void setNotRequired(DataType dataType) {
		requiredData.remove(dataType);
	}

	public Set<DataType> getRequiredData() {
		return requiredData;
	}

	public void setRequiredData(Set<DataType> requiredData) {
		this.requiredData = requiredData;
	}

	public String getDefaultHost() {
		return defaultHost;
	}

	public void setDefaultHost(String defaultHost) {
		this.defaultHost = defaultHost;
	}

	public Map<String, String> getNodeHosts() {
		return nodeHosts;
	}

	public void setNodeHosts(Map<String, String> nodeHosts) {
		this.nodeHosts = nodeHosts;
	}

	public Map<String, List<DataPair<NodeParam, String>>> getNodeParameters() {
		return nodeParameters;
	}

	public void setNodeParameters(Map<String, List<DataPair<NodeParam, String>>> nodeParameters) {
		this.nodeParameters = nodeParameters;
	}

	public Map<String, DataPair<String, String>> getNodeSchedules() {
		return nodeSchedules;
	}

	public void setNodeSchedules(Map<String, DataPair<String, String>> nodeSchedules) {
		this.nodeSchedules = nodeSchedules;
	}

}
