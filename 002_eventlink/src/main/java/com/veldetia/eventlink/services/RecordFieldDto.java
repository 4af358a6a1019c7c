package com.veldetia.eventlink.services;

import java.util.AbstractMap;

/**
 * An item for {@link RecordDto}.
 */
public class RecordFieldDto extends AbstractMap.SimpleEntry<String, Object> { 
	/**
	 * Holds a key with either a String or a nested list of fields as its value, as
	 * RecordDto.toString expects.
	 */
	public RecordFieldDto(String key, Object value) {
		super(key, value);
	}
}
