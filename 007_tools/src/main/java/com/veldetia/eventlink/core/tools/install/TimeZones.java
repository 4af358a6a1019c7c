/*
 * Groups the JVM's time-zone IDs by their first path segment, so an installer can offer a region
 * list and then the zones inside one region. The constructor fills the map once. getContinents and
 * getTimeZones then return newly sorted lists built from the map's keys or from one region's
 * entries.
 */
package com.veldetia.eventlink.core.tools.install;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TimeZones {
	
	private Map<String, List<String>> continents = new HashMap<String, List<String>>();
		
	public TimeZones(){
		String[] tzs = TimeZone.getAvailableIDs();
		for(int i=0; i<tzs.length; i++){
			String[] parts = tzs[i].split("\\/", 2);
			// IDs without a slash, such as "UTC", are skipped entirely. Everything after the first
			// segment is kept, so "America/Argentina/Cordoba" is listed as "Argentina/Cordoba" under "America".
			if(parts.length > 1){
				// The "SystemV" region is dropped, and "Etc" zones are listed under the name
				// "Other".
				if(parts[0].equals("SystemV")){
					continue;
				} else if(parts[0].equals("Etc")){
					parts[0] = "Other";
				}
				List<String> cont = continents.get(parts[0]);
				if(cont == null){
					cont = new ArrayList<String>();
					continents.put(parts[0], cont);
				}
				cont.add(parts[1]);
			}
		}
	}
	
	public List<String> getContinents(){
		List<String> conts = new ArrayList<String>();
		for(String key : continents.keySet()){
			conts.add(key);
		}
		return sortList(conts);
	}
	
	public List<String> getTimeZones(String continent){
		// The continent must be a name returned by getContinents, because sortList needs a
		// non-null list.
		List<String> cities = continents.get(continent);
		return sortList(cities);
		
	}
	
	private List<String> sortList(List<String> list){
		// Sorts a copy in natural String order, which puts uppercase before lowercase, so the list
		// stored in the map keeps its insertion order.
		String[] sortable = list.toArray(new String[list.size()]);
		Arrays.sort(sortable);
		List<String> sorted = new ArrayList<String>();
		for(int i=0; i<sortable.length; i++){
			sorted.add(sortable[i]);
		}
		return sorted;
	}

}
