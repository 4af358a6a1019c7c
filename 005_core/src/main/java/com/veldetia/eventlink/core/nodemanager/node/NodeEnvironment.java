package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.nodemanager.trace.TraceLogEntrySet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Execution environment for nodes.
 */
public class NodeEnvironment
{
	// environment variables
	private Map<String, String> environment = new HashMap<String, String>();
	// name of the environment variable holding the lib path
	private String libPathName;


	/**
	 * Set the lib path variable name.
	 */
	public void setLibPathName(String libPathName)
	{
		this.libPathName = libPathName;
	}


	/**
	 * Add default variables to the execution environment.
	 */
	public void setDefaultEnvironment(DefaultEnvironment defaultEnvironment)
	{
		environment.putAll(defaultEnvironment.getDefaults());
	}


	/**
	 * Add variable to the execution environment. A value for the lib path variable
	 * is prepended to the existing lib path.
	 */
	public void addVariable(String name, String value)
	{
		// The lib path variable is never substituted; each new value goes in front, so later
		// additions are searched first.
		if (name.equals(libPathName))
		{
			String path = environment.get(libPathName);
			if (path == null)
			{
				environment.put(libPathName, value);
			}
			else
			{
				// Example: existing "/a" plus value "/b" gives "/b:/a" on a system whose path
				// separator is ':'.
				environment.put(libPathName, value + File.pathSeparator + path);
			}
		}
		else
		{
			String oldValue = environment.get(name);
			if (oldValue == null)
			{
				oldValue = "";
			}
			
			// Only a reference to this variable's own name is replaced; an unset variable counts
			// as empty, so "PATH=${PATH}:/x" with no PATH gives ":/x".
			if (value.contains("${"+name+"}"))
			{
				// substitute the variable name with its old value within the new value, ex: PATH=${PATH}:/something
				value = value.replace("${"+name+"}", oldValue);
			}
			
			// Replaces any earlier value; the map keeps a single entry per name.
			environment.put(name, value);
		}
	}


	/**
	 * Add node specific libraries to the execution environment.
	 */
	public void addLibPath(String dir, List<String> pathEntries)
	{
		// Uses the lib path name set earlier; the node's own directories go in front of what is
		// already there.
		String path = environment.get(libPathName);
		if (path == null)
		{
			path = "";
		}

		StringBuffer buffer = new StringBuffer();
		// Result for dir "/n" and entries ["lib"] with existing "/a": "/n:/n/lib:/a", separators
		// depending on the platform.
		buffer.append(dir);
		for (String entry : pathEntries)
		{

			// don't trim the name, keep it the same as defined in the package
			buffer.append(File.pathSeparator).append(dir + File.separatorChar + entry);
		}

		// An empty existing path adds no trailing separator.
		if (path.length() > 0)
		{
			buffer.append(File.pathSeparator).append(path);
		}

		environment.put(libPathName, buffer.toString());
	}

	
	/**
	 * Add node specific perl libraries to the execution environment.
	 */
	public void addPerlPath(String dir, List<String> pathEntries)
	{
		// Same layout as addLibPath, but always for the PERL5LIB variable.
		String path = environment.get("PERL5LIB");
		if (path == null)
		{
			path = "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(dir);
		for (String entry : pathEntries)
		{
			// don't trim the name, keep it the same as defined in the package
			buffer.append(File.pathSeparator).append(dir + File.separatorChar + entry);		

		}
		
		if (path.length() > 0)
		{
			buffer.append(File.pathSeparator).append(path);
		}
		
		environment.put("PERL5LIB", buffer.toString());
	}	
	
	


	/**
	 * Return a plain list of environment variable assignments.
	 */
	public String[] getEnvironment()
	{
		// The order of the assignments follows the HashMap and is not stable between runs.
		String[] variables = new String[environment.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : environment.entrySet())
		{
			variables[i] = entry.getKey() + "=" + entry.getValue();
			i++;
		}

		return variables;
	}


	/**
	 * Log the execution environment.
	 */
	public void createTraceLog(TraceLogEntrySet log, long streamID, long nodeID)
	{
		log.log("Node environment:", streamID, nodeID, "L");
		for (String variable : getEnvironment())
		{
			log.log(variable, streamID, nodeID, "L");
		}
	}
}
