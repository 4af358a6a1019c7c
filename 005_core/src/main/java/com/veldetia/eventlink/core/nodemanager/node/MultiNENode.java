/*
 * Launches this node as a separate Java process whose JavaOptions parameter gains JMX
 * remote-management flags on a port obtained from a shared port allocator. assignJmxPort discards
 * any cached port, lets getJmxPort allocate a new one under the node ID with a pid of 0, and
 * rewrites JavaOptions with the JMX flags first. Once the process runs, updatePidInAllocator
 * repeats the allocation with the real pid, and deallocateJmxPort releases the port.
 * setPortAllocator must be called before any of these.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.portserver.PortAllocator;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortVO;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class representing a MultiNE node running as a separate java process launched by the
 * Node Manager. 
 * @see ProcessNodeImpl
 */

@ExcludeObfuscate
public class MultiNENode extends ProcessNodeImpl
{
	private PortAllocator portAllocator;
	/**
	 * -1 means no port is currently held.
	 */
	private int jmxPort = -1;

	private Logger logger = Logger.getLogger (this.getClass().getName());
	
	@ExcludeObfuscate
	public void setPortAllocator( PortAllocator portAllocator )
	{
		this.portAllocator = portAllocator;
	}
	
	/**
	 * @param version the StreamVersionVO object with the data of the stream version
	 * @param element the NodeVO object with the data of the node
	 */
	public void setProperties( StreamVersionVO version, NodeVO element )
			throws NodeException
	{
		super.setProperties(version, element);
		// Assigned after super.setProperties so this value replaces any set there.
		nodeBase = "java_node";
	}
	
	private int getJmxPort()
			throws NodeException
	{
		// Allocates lazily and caches the result, so repeated calls reuse one port.
		if (jmxPort < 0)
		{
			jmxPort = portAllocator.allocate(String.valueOf(getNodeID()), 0 /*pid*/, TransportNodePortVO.NodeType.MULTINE.toString());
			logger.finer("Assigning JMX port [" + jmxPort + "] to MultiNE node [" + getNodeID() + "]");
			// A failed allocation leaves the field at -1, so the next call tries again.
			if (jmxPort == -1)
			{
				logger.log(Level.WARNING, "Allocating JMX port for Node '" + name + "' failed.");
				throw new NodeException(new ELMessage("NODEMANAGER02037", name));
			}
		}
		
		return jmxPort;
	}
	
	private String getJmxJavaOpts(int jmxPort)
	{
		String separator = " ";
		
		StringBuffer jmxJavaOpts = new StringBuffer();
		jmxJavaOpts.append("-Dcom.sun.management.jmxremote").append(separator);
		jmxJavaOpts.append("-Dcom.sun.management.jmxremote.port=" + jmxPort).append(separator);
		// Without authentication and SSL, the port is opened on this host's loopback only.
		jmxJavaOpts.append("-Dcom.sun.management.jmxremote.host=localhost").append(separator);
		jmxJavaOpts.append("-Dcom.sun.management.jmxremote.authenticate=false").append(separator);
		jmxJavaOpts.append("-Dcom.sun.management.jmxremote.ssl=false");
		return jmxJavaOpts.toString();
	}
	
	public void assignJmxPort()
			throws NodeException
	{
		// Clearing the cache forces getJmxPort to allocate a fresh port.
		jmxPort = -1;
		String separator = " ";
		
		StringBuffer jmxOpts = new StringBuffer (getJmxJavaOpts (getJmxPort()));
		
		String existingJavaOpts = params.getOtherParameter("JavaOptions");
		if (existingJavaOpts != null && !("").equals(existingJavaOpts))
		{
			// Tokens containing "jmxremote" are dropped so earlier JMX flags never stack;
			// "-Xmx512m -Dcom.sun.management.jmxremote.port=1" keeps only "-Xmx512m" after the new
			// flags.
			String [] values = existingJavaOpts.trim().split(separator);
			for (int i=0; i < values.length; i++)
			{
				if (values[i].contains("jmxremote") == false)
				{
					jmxOpts.append(separator).append(values[i]);
				}
			}
		}
		
		params.add("JavaOptions", jmxOpts.toString(), "                ", false);
	}
	
	public void deallocateJmxPort()
	{
		portAllocator.deallocate(jmxPort);
		// Reset so a later getJmxPort call allocates again.
		jmxPort = -1;
	}
	
	public int getPid()
	{
		// Requires at least one executor.
		return executors.get( 0 ).getPid();
	}
	
	public void updatePidInAllocator(int pid)
	{
		// Same node ID and type as getJmxPort, now with the process pid.
		portAllocator.allocate(String.valueOf(getNodeID()), pid, TransportNodePortVO.NodeType.MULTINE.toString());
	}
}
