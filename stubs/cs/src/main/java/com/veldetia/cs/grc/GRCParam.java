/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * one value read from an rc file.
 */
package com.veldetia.cs.grc;

public class GRCParam {

	private final String name;
	private final String value;

	GRCParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + ": " + value;
	}
}
