/*
 * Plain, unmapped holder pairing an endpoint id with its network element parameters; the
 * constructor stores the list reference as given and there are no setters.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NetworkElementParam;

import java.util.List;

public class Endpoint {
	private String endpointId;
	private List<NetworkElementParam> parameters;
	
	public Endpoint() {
	}
	
	public Endpoint(String endpointId, List<NetworkElementParam> parameters) {
		this.endpointId = endpointId;
		this.parameters = parameters;
	}
	
	public String getEndpointId() {
		return endpointId;
	}
	public List<NetworkElementParam> getParameters() {
		return parameters;
	}
}
