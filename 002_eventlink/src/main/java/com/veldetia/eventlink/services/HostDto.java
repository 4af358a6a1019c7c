/*
 * Bean describing one host: its name, its address and several Integer settings, including a port
 * range given by portrangemin and portrangemax. The class annotation makes Jackson skip JSON
 * properties this class lacks instead of failing. The Integer fields are boxed and stay null when
 * not supplied. The online flag is a primitive and defaults to false.
 */
package com.veldetia.eventlink.services;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Transportation object for host data
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostDto {

	private String host;
	private String address;
	private Integer localtz;
	private Integer oriserverport;
	private Integer portrangemax;
	private Integer portrangemin;
	private Integer portserverport;
	private boolean isOnline;

	/**
	 * Jackson creates instances through this no-argument constructor and then fills them via the
	 * setters.
	 */
	public HostDto() {

	}

	/**
	 * The inner braces form an ordinary block, so the assignments run exactly as if written
	 * without it.
	 */
	public HostDto(String host, String address, Integer localtz, Integer oriserverport, Integer portrangemax, Integer portrangemin, Integer portserverport, boolean online) {
		super();
		{
			this.host = host;
			this.address = address;
			this.localtz = localtz;
			this.oriserverport = oriserverport;
			this.portrangemax = portrangemax;
			this.portrangemin = portrangemin;
			this.portserverport = portserverport;
			this.isOnline = online;
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getLocaltz() {
		return localtz;
	}

	public void setLocaltz(Integer localtz) {
		this.localtz = localtz;
	}

	public Integer getOriserverport() {
		return oriserverport;
	}

	public void setOriserverport(Integer oriserverport) {
		this.oriserverport = oriserverport;
	}

	public Integer getPortrangemax() {
		return portrangemax;
	}

	public void setPortrangemax(Integer portrangemax) {
		this.portrangemax = portrangemax;
	}

	public Integer getPortrangemin() {
		return portrangemin;
	}

	public void setPortrangemin(Integer portrangemin) {
		this.portrangemin = portrangemin;
	}

	public Integer getPortserverport() {
		return portserverport;
	}

	public void setPortserverport(Integer portserverport) {
		this.portserverport = portserverport;
	}

	/**
	 * Because the accessors are isOnline and setOnline, a bean-based mapper sees this property as
	 * online, not isOnline.
	 */
	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		this.isOnline = online;
	}

}
