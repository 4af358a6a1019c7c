/*
 * Command-line client that connects over JMX RMI to a node manager and invokes one no-argument
 * operation on its MBean by name. For example, arguments "host 9999 stop" call stop. main parses
 * the arguments, initConnection fills the two static fields, and callOperation then uses the
 * connection, so that order is required. Any failure exits with status 1.
 */
package com.veldetia.eventlink.core.nodemanager.nm;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Remotely controls the Eventlink using JMX.
 */
@ExcludeObfuscate
public class RemoteControl {
	
    private static JMXConnector jmxConnector;
    private static MBeanServerConnection connection;

    @ExcludeObfuscate
	public static void main (String[] args) {
		
		// Arguments after the third are ignored.
		if (args.length < 3) {
			System.err.println("Usage: RemoteControl <host> <jmx_port> <operation>");
			System.exit(1);
		}
		
		int portNumber = 0;
		String hostName = args[0].trim();
		try {
			// The port is not trimmed, unlike the host, so " 9999" fails here. No range check is
			// made.
			portNumber = Integer.parseInt(args[1]);
		} catch(NumberFormatException e) {
			System.err.println("Invalid port number: " + args[1]);
			System.exit(1);
		}

		initConnection(hostName, portNumber);
		callOperation(args[2]);

		// Reached only on success, because every error path has already exited.
		try { jmxConnector.close(); } catch (IOException ign) {}

	}
	
    private static void initConnection(String hostName, int portNumber) {
        try {
            // open JMX RMI connection
            JMXServiceURL jmxURL = new JMXServiceURL ( "service:jmx:rmi:///jndi/rmi://" + hostName + ":" + portNumber + "/jmxrmi");
            jmxConnector = JMXConnectorFactory.connect ( jmxURL );
            connection = jmxConnector.getMBeanServerConnection();
        }
        catch (IOException e) {
        	System.err.println("Unable to connect to node manager: " + e.getMessage());    			
        	e.printStackTrace();
        	System.exit(1);
        }
    }
    
    private static void callOperation(String method) {
        try {
        	
            // JMX bean name
            ObjectName mbeanName = new ObjectName("com.veldetia.eventlink.core.nodemanager.nm:name=NodeManager");
           
            // call method
            String[] signature = null;
            // Null parameters and signature invoke an operation taking no arguments, such as stop
            // or reloadLogging on this fixed ObjectName.
            connection.invoke(mbeanName, method, null, signature);
            
        } catch (Exception e) {
        	System.out.println("Error while executing remote operation: " + method);
            e.printStackTrace();
            System.exit(1);
        }

        // Printed only after invoke returns without an exception.
        System.out.println(method + " command sent to Node Manager."); 
    }
    
}
