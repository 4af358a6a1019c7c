/*
 * Adapts a ResponseDto to the DataHandler contract. Old values and required flags are read from
 * the response, while answers are collected in a UserInputDto. Each setter stores its value in the
 * input and then calls setNotRequired on the response for the matching data type.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.services.ResponseDto;
import com.veldetia.eventlink.services.ResponseDto.DataPair;
import com.veldetia.eventlink.services.ResponseDto.DataType;
import com.veldetia.eventlink.services.UserInputDto;

import java.util.List;
import java.util.Map;

public class RestDataHandler implements DataHandler {

	private ResponseDto response;
	/**
	 * Created empty and filled only by the setters; getInput returns this same object.
	 */
	private UserInputDto input = new UserInputDto();

	public RestDataHandler(ResponseDto response) {
		this.response = response;
	}

	public UserInputDto getInput() {
		return input;
	}

	@Override
	public boolean isRequired(DataType dataType) {
		return response.isRequired(dataType);
	}

	@Override
	public void setDefaultHost(String host) {
		input.setDefaultHost(host);
		response.setNotRequired(DataType.HOST);
	}

	@Override
	public void setNodeHosts(Map<String, String> hostsByNodeName) {
		input.setNodeHosts(hostsByNodeName);
		response.setNotRequired(DataType.HOSTS);
	}

	@Override
	public void setNodeParameters(Map<String, List<String>> paramsByNodeName) {
		input.setNodeParameters(paramsByNodeName);
		response.setNotRequired(DataType.PARAMETERS);
	}

	@Override
	public void setNodeSchedules(List<String> nodeNames) {
		// The schedule answer is a list of node names rather than a map.
		input.setNodeNamesToOverwriteSchedule(nodeNames);
		response.setNotRequired(DataType.SCHEDULES);
	}

	@Override
	public String getOldDefaultHost() {
		return response.getDefaultHost();
	}

	@Override
	public Map<String, String> getOldNodeHosts() {
		return response.getNodeHosts();
	}

	@Override
	public Map<String, List<DataPair<NodeParam, String>>> getOldNodeParameters() {
		return response.getNodeParameters();
	}

	@Override
	public Map<String, DataPair<String, String>> getOldNodeSchedules() {
		return response.getNodeSchedules();
	}

}
