/*
 * Plain, unmapped container for source and destination endpoint lists, stored and returned by
 * reference; both stay null when the no-arg constructor is used.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.List;

public class EndpointConfig {
	private List<Endpoint> sources;
	private List<Endpoint> destinations;
	
	public EndpointConfig() {
	}
	
	public EndpointConfig(List<Endpoint> sources, List<Endpoint> destinations) {
		this.sources = sources;
		this.destinations = destinations;
	}

	public List<Endpoint> getSources() {
		return sources;
	}

	public List<Endpoint> getDestinations() {
		return destinations;
	}
}
