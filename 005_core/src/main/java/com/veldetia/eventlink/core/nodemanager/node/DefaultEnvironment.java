/*
 * Collects values from the node manager's own process environment into one map that can be given
 * to child processes. The setters run first; init then fills the map and logs it, and getDefaults
 * hands out that same map.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages default environment variables so that can be
 * copied to child processes.
 */
@ExcludeObfuscate
public class DefaultEnvironment {
    /**
     * Names of extra variables copied only when the process has them set; replaced wholesale by
     * setDefaultNames.
     */
    private List<String> defaultNames = new ArrayList<String>();
    private Map<String, String> defaults = new HashMap<String, String>();
    /**
     * Key under which the library path is stored, which may differ from the variable it is read
     * from.
     */
    private String libPathName;
    private String libPathVariable;
    private TraceLog traceLog;
    
    @ExcludeObfuscate
    public void setTraceLog(TraceLog traceLog) {
        this.traceLog = traceLog;
    }
   
    @ExcludeObfuscate
    public void setLibPathName(String libPathName) {
        this.libPathName = libPathName;
    }
    
    @ExcludeObfuscate
    public void setLibPathVariable(String libPathVariable) {
        this.libPathVariable = libPathVariable;
    }
    
    /** 
     * Get environment variables.
     */
    public Map<String, String> getDefaults() {
        // Returns the live map, so changes by a caller are seen by every later caller.
        return defaults;
    }

    /**
     * Set names of environment variables that can
     * be given to binaries.
     */
    @ExcludeObfuscate
    public void setDefaultNames(List<String> defaultNames) {
        this.defaultNames = defaultNames;
    }

    /**
     * Initialize environment variables.
     * Library path and additional configured variables.
     */
    @ExcludeObfuscate
    public void init() {
        // The library path key is always present: with libPathVariable unset it maps to an empty
        // string rather than being left out.
        String libPath = getenv(libPathVariable);
        if (libPath != null) {
            defaults.put(libPathName, libPath);
        } else {
            defaults.put(libPathName, "");
        }
        for (String name : defaultNames) {
            String value = getenv(name);
            // Unset names are skipped, so the map holds only variables that exist, and a
            // configured name equal to libPathName overwrites the library path entry.
            if (value != null) {
                defaults.put(name, value);
            }
        }
        // traceLog must have been set before init, as it is used unconditionally here.
        traceLog.log("Default environment for nodes:", "NM");
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            traceLog.log(entry.getKey() + ": " + entry.getValue(), "NM");
        }
    }
    
    /**
     * Protected so a subclass can supply values without reading the real process environment.
     */
    protected String getenv(String name) {
        return System.getenv(name);
    }
}
