/*
 * Lists the known version strings as enum constants and checks whether a given string matches one
 * of them.
 */
package com.veldetia.eventlink.common;

import java.util.EnumSet;

public enum ELVersion{

    V_5_2("5.2"),
    V_5_3("5.3"),
    V_6_0("6.0"),
    V_6_1("6.1"),
    V_7_0("7.0"),
    V_7_0_1("7.0.1");
    
    private String version;
    
    private ELVersion(String version) {
        this.version = version;
    }
    
    public static boolean isValid(String version){
    	EnumSet<ELVersion> allVersions = 
    	     EnumSet.allOf(ELVersion.class);
    	for (ELVersion elVersion : allVersions){
    		// The match is exact and case-sensitive, and a null argument never matches.
    		if (elVersion.version.equals(version)) {
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    public String toString() {
        // Returns the dotted string, such as "7.0.1", not the constant name.
        return version;
    }
}
