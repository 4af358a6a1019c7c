/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * one value read from an rc file.
 */
package com.veldetia.cs.grc;

public class GRCParam {

	private final String value;

	GRCParam(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
