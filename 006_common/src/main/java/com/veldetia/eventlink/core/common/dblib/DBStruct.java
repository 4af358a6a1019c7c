/*
 * DBStruct holds named values in a TreeMap keyed by the lower-cased name, so lookups ignore case
 * and iteration and toString follow key order. Scalars are stored boxed, and dates are stored as
 * Long milliseconds cut to whole seconds. The struct setters always keep child structs inside a
 * List, so one child and many children share the same form. Getters cast back to the expected type
 * and return 0, false, null or an empty list when the key is absent. The copy constructor copies
 * nested structs deeply, equals compares child lists regardless of order, and toString prints the
 * tree with indentation.
 */
package com.veldetia.eventlink.core.common.dblib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DBStruct {
	
	/*
	 - map stores all objects which can be added with setter methods
	   key is always lowercase string
	 */
	private Map<String, Object> map = new TreeMap<String, Object>();
	
	public DBStruct() {}
	
	/**
	 * Copies nested DBStruct values and lists of them recursively, so changing the copy's children
	 * leaves the source alone; strings, boxed numbers and DBDate values are put in as the same
	 * references.
	 */
	public DBStruct(DBStruct struct) {
		for (Map.Entry<String, Object> entry : struct.map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof DBStruct) {
				DBStruct structValue = (DBStruct) value;
				map.put(key, new DBStruct(structValue));
			} else if (value instanceof List<?>) {
				// Any list value is taken to hold only DBStructs, since only the struct setters
				// store lists.
				@SuppressWarnings("unchecked")
				List<DBStruct> list = (List<DBStruct>) value;
				List<DBStruct> newList = new ArrayList<DBStruct>();
				for (DBStruct structValue : list) {
					newList.add(new DBStruct(structValue));
				}
				map.put(key, newList);
			} else {
				map.put(key, value);
			}
		}
	}
	
	public void setString(String name, String value) {
		map.put(name.toLowerCase(), value);
	}
	public void setInt(String name, int value) {
		map.put(name.toLowerCase(), new Integer(value));
	}
	public void setLong(String name, long value) {
		map.put(name.toLowerCase(), new Long(value));
	}
	public void setBoolean(String name, boolean value) {
		map.put(name.toLowerCase(), new Boolean(value));
	}
	public void setDouble(String name, double value) {
		map.put(name.toLowerCase(), new Double(value));
	}
	/*
	 - Java Date is saved to struct as long value,
	   with the milliseconds part removed.
	 */
	public void setDate(String name, Date value) {
		// Integer division drops the milliseconds, e.g. 1234567 ms becomes 1234 and then 1234000;
		// a null value throws NullPointerException.
		map.put(name.toLowerCase(), new Long(value.getTime() / 1000 * 1000));
	}
	public void setDBDate(String name, DBDate value) {
		map.put(name.toLowerCase(), value);
	}
	/**
	 * Appends to the list under this name, creating it on first use; the cast throws
	 * ClassCastException if the name already holds a non-list value.
	 */
	public void addStruct(String name, DBStruct struct) {
		name = name.toLowerCase();
		List<DBStruct> value = (List<DBStruct>) map.get(name);
		if (value == null) {
			value = new ArrayList<DBStruct>();
			map.put(name, value);
		}
		value.add(struct);
	}
	/**
	 * Inserts at index 0 so getStruct returns this struct, while earlier structs under the name
	 * stay in the list behind it.
	 */
	public void setStruct(String name, DBStruct struct) {
		name = name.toLowerCase();
		List<DBStruct> value = (List<DBStruct>) map.get(name);
		if (value == null) {
			value = new ArrayList<DBStruct>();
			map.put(name, value);
		}
		value.add(0, struct);
	}
	/**
	 * Replaces any existing list with a new copy, so later changes to the caller's list do not
	 * reach this struct.
	 */
	public void setStructs(String name, List<DBStruct> structs) {
		name = name.toLowerCase();
		List<DBStruct> newList = new ArrayList<DBStruct>();
		newList.addAll(structs);
		map.put(name, newList);
	}
	
	public String getString(String name) {
		return (String) map.get(name.toLowerCase());
	}
	/**
	 * Treats an empty string like an absent key.
	 */
	public String getNullableString(String name) {
		String value = getString(name);
		return ((value == null || value.isEmpty()) ? null : value);
	}
	/**
	 * A value stored under another type throws ClassCastException, e.g. a name set with setLong
	 * and read here.
	 */
	public int getInt(String name) {
		Integer value = (Integer) map.get(name.toLowerCase());
		if (value == null)
			return 0;
		return value.intValue();
	}
	
	public long getLong(String name) {
		Long value = (Long) map.get(name.toLowerCase());
		if (value == null)
			return 0;
		return value.longValue();
	}
	
	public boolean getBoolean(String name) {
		Boolean value = (Boolean) map.get(name.toLowerCase());
		if (value == null)
			return false;
		return value.booleanValue();
	}
	public double getDouble(String name) {
		Double value = (Double) map.get(name.toLowerCase());
		if (value == null)
			return 0;
		return value.doubleValue();
	}
	/**
	 * Reads the Long written by setDate, so a value set with setLong can also be read as a Date.
	 */
	public Date getDate(String name) {
		Long millis = (Long) map.get(name.toLowerCase());
		return (millis != null ? new Date(millis.longValue()) : null);
	}
	public DBDate getDBDate(String name) {
		return (DBDate) map.get(name.toLowerCase());
	}	
	/**
	 * Returns the stored list itself, so adding to it changes this struct; the empty list for a
	 * missing key is not stored.
	 */
	@SuppressWarnings("unchecked")
	public List<DBStruct> getStructs(String name) {
		List<DBStruct> list = (List<DBStruct>) map.get(name.toLowerCase());
		if (list == null)
			return new ArrayList<DBStruct>();
		return list;
	}
	/**
	 * Returns the first list element: the last struct set with setStruct, or else the first one
	 * added with addStruct.
	 */
	@SuppressWarnings("unchecked")
	public DBStruct getStruct(String name) {
		List<DBStruct> list = (List<DBStruct>) map.get(name.toLowerCase());
		if (list == null)
			return null;
		if (list.size() > 0)
			return list.get(0);
		return null;
	}
	
    /**
     * Prints the reason for a mismatch to standard output before returning false.
     */
    @SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DBStruct))
			return false;
		DBStruct s = (DBStruct) o;
		
		if (s.map.size() != map.size()) { 
			// TODO remove this rows if found
			System.out.println("Size was different, this: " + map.size() + ", other: " + s.map.size());
			return false;
		}
		
		for (String key : map.keySet()) {
			Object obj = s.map.get(key);
			if (obj == null && map.get(key) != null) { // <- TODO remove this row if found
				System.out.println("Object with key " + key + " did not exist in other map.");
				return false;
			}
			if (obj != null) {
				Object otherObj = map.get(key);
				// Each child is matched to an equal, not yet used child in the other list, which
				// is then removed, so duplicates must match in count: [a,a,b] against [a,b,b]
				// matches the first a, finds no second a and returns false.
				if (obj instanceof List<?> && otherObj instanceof List<?>) {
					// Compare lists independent of order
					
					// make 2 lists so we can remove (equal) elements from 
					// other list and check that both lists have 0 elements in them
					List<DBStruct> tmpThis = new ArrayList<DBStruct>();
					List<DBStruct> tmpOther = new ArrayList<DBStruct>();
					tmpThis.addAll((Collection<DBStruct>) obj);
					tmpOther.addAll((Collection<DBStruct>) otherObj);
				
					if (tmpThis.size() != tmpOther.size()) {
						System.out.println("Compared lists, their sizes did not match. Key was " + key); // <- TODO remove this row if found
						return false;
					}
					
					for (int i = 0; i < tmpThis.size(); i++) {
						DBStruct sThis = tmpThis.get(i);
						boolean found = false;
						for (int j = 0; j < tmpOther.size(); j++) {
							DBStruct sOther = tmpOther.get(j);
							if (sThis.structEquals(sOther)) {
								found = true;
								tmpOther.remove(j);
								break;
							}
						}
						if (!found) {
							System.out.println("Object " + sThis + " was not found in other list\n" +
									"------------------------------------------\n" + 
									"Other list was: " + tmpOther + "\n" +
									"------------------------------------------\n"); // <- TODO remove this four rows if found
							return false;
						}
					}
				} else if (!obj.equals(map.get(key))) {
					System.out.println("Objects with key " + key + " were not equal."); // <- TODO remove this rows if found
					System.out.println("This:\n" + map.get(key));
					System.out.println("Other:\n" + obj);
					return false;
				}
			}
		}
		return true;
	}
	
    /**
     * Same comparison as equals without the printing; used recursively for child structs in lists.
     */
    @SuppressWarnings("unchecked")
	private boolean structEquals(DBStruct s) {
    	if (s.map.size() != map.size()) {
    		return false;	
    	}
    	for (String key : map.keySet()) {
			Object obj = s.map.get(key);
			if (obj == null && map.get(key) != null) {
				return false;
			}
			if (obj != null) {
				Object otherObj = map.get(key);
				if (obj instanceof List<?> && otherObj instanceof List<?>) {
					// Compare lists independent of order
					
					// make 2 lists so we can remove (equal) elements from 
					// other list and check that both lists have 0 elements in them
					List<DBStruct> tmpThis = new ArrayList<DBStruct>();
					List<DBStruct> tmpOther = new ArrayList<DBStruct>();
					tmpThis.addAll((Collection<DBStruct>) obj);
					tmpOther.addAll((Collection<DBStruct>) otherObj);
				
					if (tmpThis.size() != tmpOther.size()) {
						return false;
					}
					
					for (int i = 0; i < tmpThis.size(); i++) {
						DBStruct sThis = tmpThis.get(i);
						boolean found = false;
						for (int j = 0; j < tmpOther.size(); j++) {
							DBStruct sOther = tmpOther.get(j);
							if (sThis.structEquals(sOther)) {
								found = true;
								tmpOther.remove(j);
								break;
							}
						}
						if (!found) {
							return false;
						}
					}
				} else if (!obj.equals(map.get(key))) {
					return false;
				}
			}
    	}
    	return true;
    }
    
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		toString(buffer, "");
		return buffer.toString();
	}
	
	/**
	 * Writes "key => value" lines, e.g. "  id => '5'"; scalars are quoted, and each list child is
	 * nested four spaces deeper, separated by ",\n" and closed by "]".
	 */
	@SuppressWarnings("unchecked")
	private void toString(StringBuffer buffer, String indent) {
		buffer.append(indent + "Struct {\n");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			buffer.append("  " + indent + key);
			buffer.append(" => ");
			if (value instanceof DBStruct) {
				((DBStruct) value).toString(buffer, indent + "  ");
			} else if (value instanceof List<?>) {
				List<DBStruct> list = (List<DBStruct>) value;
				buffer.append("[\n");
				if (list.isEmpty())
					buffer.append("]");
				for (int i = 0; i < list.size(); i++) {
					DBStruct struct = list.get(i);
					struct.toString(buffer, indent + "    ");
					if (i < list.size() - 1)
						buffer.append(",\n");
					else
						buffer.append("]");
				}
			} else {
				buffer.append("'" + value + "'");
			}
			buffer.append("\n");
		}
		buffer.append(indent + "}");
	}
}
