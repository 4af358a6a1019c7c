/*
 * Holds one network element parameter whose name, value and description are fixed at construction,
 * with a comparator that sorts parameters by name.
 */
package com.veldetia.eventlink.common;

import java.util.Comparator;

/**
 * A parameter of one network element of a multi-NE configuration: name, value and description.
 */
public class NetworkElementParam {

	public static final Comparator<NetworkElementParam> BY_NAME_COMPARATOR = new Comparator<NetworkElementParam>() {

		@Override
		public int compare(NetworkElementParam o1, NetworkElementParam o2) {
			// Natural String order, so the sort is case-sensitive. A null name on either side
			// throws NullPointerException.
			return o1.getName().compareTo(o2.getName());
		}

	};

	private String name;
	private String value;
	private String description;

	public NetworkElementParam(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

}
