/*
 * A named host value that is always mutable. The name is fixed at construction, while setValue
 * replaces the host, which is reported with type TYPE_HOST.
 */
package com.veldetia.eventlink.core.tools.packages;

public class Host implements MutableParameter {

	private String hostName; 
	private String name;
	
	public Host(String name, String host) {
		this.name = name;
		this.hostName = host;
	}
	
	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public void setValue(String value) {
		hostName = value;
	}

	@Override
	public String getValue() {
		return hostName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getType() {
		return TYPE_HOST;
	}

}
