package com.veldetia.eventlink.services.streams;

import java.util.EnumSet;

public enum StreamFilterOption {

	EXCLUDE_EVENT_COUNT;

	public static final String	OPTIONS_PARAM	= "options";

	// Parses a comma-separated list of option names; null or empty yields no options.
	public static EnumSet<StreamFilterOption> parseOptions(String options) {
		EnumSet<StreamFilterOption> enumOptions = EnumSet.noneOf(StreamFilterOption.class);
		if (options != null && !options.isEmpty()) {
			// Names must match constants exactly; valueOf throws IllegalArgumentException on
			// unknown names, blanks or surrounding spaces, so "A,,B" fails.
			String[] split = options.split(",");
			for (String element : split) {
				enumOptions.add(StreamFilterOption.valueOf(element));
			}
			return enumOptions;
		}
		return enumOptions;
	}

}
