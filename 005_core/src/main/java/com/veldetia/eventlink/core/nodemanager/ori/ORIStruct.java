/*
 * Holds a tree of named values in which each entry is a string, a nested ORIStruct or a list of
 * ORIStructs. It renders that tree either as a PHP-style array literal or as JSON through Jackson.
 * Both renderers walk the map recursively and choose the output form from each value's runtime
 * type. In both outputs the entry order follows HashMap iteration, which is unspecified.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ORIStruct {
	private Map<String, Object> map = new HashMap<String, Object>();

	public void setString(String name, String value) {
		map.put(name, value);
	}
	
	public void setStruct(String name, ORIStruct value) {
		map.put(name, value);
	}
	
	@SuppressWarnings("unchecked")
	public void addStruct(String name, ORIStruct struct) {
		// The list is created on the first add under a name, so later adds accumulate in that one
		// stored list.
		List<ORIStruct> value = (List<ORIStruct>)map.get(name);
		if (value == null) {
			value = new ArrayList<ORIStruct>();
			map.put(name, value);
		}
		value.add(struct);
	}
	
	public void setStructs(String name, List<ORIStruct> structs) {
		// The caller's list is copied, so later changes to it do not alter this struct.
		List<ORIStruct> newList = new ArrayList<ORIStruct>();
		newList.addAll(structs);
		map.put(name, newList);
	}
	
	public String getString(String name) {
		return (String)map.get(name);
	}
	
	@SuppressWarnings("unchecked")
	public List<ORIStruct> getStructs(String name) {
		List<ORIStruct> list = (List<ORIStruct>)map.get(name);
		if (list == null) {
			// The empty list returned for an absent name is not stored, so adding to it leaves the
			// struct unchanged; a list that is present is returned live.
			return new ArrayList<ORIStruct>();
		} else {
			return list;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ORIStruct getStruct(String name) {
		Object stored = map.get(name);
		// A name set by setStruct yields that struct, and a name holding a list yields its first
		// element; an absent name or an empty list yields null.
		if (stored instanceof ORIStruct) {
			return (ORIStruct)stored;
		}
		List<ORIStruct> list = (List<ORIStruct>)stored;
		
		if (list == null) {
			return null;
		}
		
		if (list.size() > 0) {
			return list.get(0);
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("$data = ");
		toString(buffer, "");
		buffer.append(";");
		return buffer.toString();
	}
	
	@SuppressWarnings("unchecked")
	private void toString(StringBuffer buffer, String indent) {
		buffer.append("array(\n");
		for (Map.Entry<String, Object> entry: map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			buffer.append("  " + indent + "'" + key + "'");
			buffer.append(" => ");
			if (value instanceof ORIStruct) {
				((ORIStruct)value).toString(buffer, indent + "  ");
				buffer.append(",");
			} else if (value instanceof List) {
				List<ORIStruct> list = (List<ORIStruct>)value;
				buffer.append("array(\n");
				for (int i = 0; i < list.size(); i ++) {
					ORIStruct struct = list.get(i);
					buffer.append(indent + "    ");
					struct.toString(buffer, indent + "    ");
					if (i < list.size() - 1) {
						buffer.append(",\n");
					} else {
						// The last element closes the list; an empty list has no elements and is
						// closed by the isEmpty check below instead.
						buffer.append("\n" + indent + "  ),");
					}
				}
				if (list.isEmpty()) {
					buffer.append(indent + "  ),");
				}
			} else  {
				String tmp = "";
				if (value != null) {
					// Backslashes are escaped first so that the backslashes added for quotes and
					// control characters are not doubled. Example: a'b becomes a\'b.
					tmp = escapeString(value.toString(), '\\', "\\\\");
					tmp = escapeString(tmp, '\'', "\\'");
					tmp = escapeString(tmp, '\n', "\\n");
					tmp = escapeString(tmp, '\r', "\\r");
					tmp = escapeString(tmp, '\t', "\\t");
				}
				buffer.append("'" + tmp + "',");
			} 
			buffer.append("\n");
		}
		buffer.append(indent + ")");
	}
	
	public String toJson() throws IOException {

		StringWriter w = new StringWriter();
		
		JsonFactory f = new JsonFactory();
		JsonGenerator g = f.createGenerator(w);
		try {
			writeJsonObject(g, null, this);
		} finally {
			g.close();
		}
		
		return w.toString();
	}
	
	@SuppressWarnings("unchecked")
	private void writeJsonObject(JsonGenerator generator, String key, Object value) throws IOException {
		// The top-level struct and structs inside lists are written with key null as bare objects.
		// Other nested structs are written under their field name.
		if (value instanceof ORIStruct) { 
			if (key == null) {
				generator.writeStartObject();
			} else {
				generator.writeObjectFieldStart(key);
			}
            for (Map.Entry<String, Object> entry: ((ORIStruct)value).getValues().entrySet()) {
                writeJsonObject(generator, entry.getKey(), entry.getValue());
            }
            generator.writeEndObject();
       } else if (value instanceof List) {
           List<ORIStruct> list = (List<ORIStruct>)value;
            generator.writeArrayFieldStart(key);
            for (ORIStruct os : list) {
            	writeJsonObject(generator, null, os);
            }
            generator.writeEndArray();
        }
       else if (value != null) {
            // Values that are neither structs nor lists are written as strings via toString, and
            // null entries are left out of the JSON.
            generator.writeStringField(key, value.toString());
        }
	}
	
	private String escapeString(String value, char toEscape, String escaped) {
		int index = value.indexOf(toEscape);
		while (index != -1) { 
			value = value.substring(0, index) + escaped + value.substring(index + 1, value.length());
			// The search resumes past the inserted replacement so that it is never rescanned.
			// Example: escaping ' in a'b' replaces index 1 to give a\'b', then searches from 3 and
			// finds the quote at 4, giving a\'b\'.
			index = value.indexOf(toEscape, index + escaped.length());
		}		
		return value;
	}
	
	/**
	 * Returns the live backing map, and writeJsonObject walks nested structs through it.
	 */
	public Map<String, Object> getValues() {
		return map;
	}
}
