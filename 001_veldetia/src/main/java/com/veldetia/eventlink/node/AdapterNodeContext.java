/*
 * Provides the node context on top of the native Nodebase calls. Output link names, parameters and
 * the configuration path are read through Nodebase, plain messages go straight to the native
 * message call followed by a commit request, and coded messages go through one
 * AuditMessageHandler. initMessageAggregation configures that handler from the node manager
 * properties file, and end closes it.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.nodemanager.NodeManagerPropertiesFile;
import com.veldetia.mc.node.MessageType;
import com.veldetia.mc.node.NodeContext;
import com.veldetia.mc.node.Parameters;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

public class AdapterNodeContext implements NodeContext {
	
	/**
	 * One handler is shared by writeMessage(String, String...), initMessageAggregation and end.
	 */
	AuditMessageHandler messageHandler = new AuditMessageHandler();
	
	protected static final String aggregationThreshold = "audit.message_aggregation_threshold";
    protected static final String aggregationTimeLimit = "audit.message_aggregation_timelimit";

	/**
	 * the class constructor
	 * @throws Exception
	 */
	public AdapterNodeContext() throws Exception {
	}
	
	/**
	 * Reads the audit message aggregation settings from the node manager
	 * properties and turns aggregation on if either setting is non-zero.
	 * @throws NumberFormatException
	 * @throws Exception
	 */
	public void initMessageAggregation() throws NumberFormatException, Exception {   

        Properties properties = this.getNodeManagerProperties();

        String messageTimeLimitValue = null;
        String messageAggregationThresholdValue = null;

        // A missing key leaves its setting at 0; a non-numeric value throws NumberFormatException
        // from the parse.
        int messageTimeLimit = 0; //seconds
        long messageThreshold = 0;
        
        messageTimeLimitValue = properties.getProperty(aggregationTimeLimit);
        messageAggregationThresholdValue = properties.getProperty(aggregationThreshold);

        if (messageTimeLimitValue != null)
            messageTimeLimit = Integer.parseInt(messageTimeLimitValue);

        if (messageAggregationThresholdValue != null)
            messageThreshold = Long.parseLong(messageAggregationThresholdValue);

        // Aggregation is enabled when either setting is non-zero. For example, a time limit of 30
        // and no threshold gives setAggregationOn(30, 0); if both are zero or absent, the handler
        // is left unchanged.
        if (messageTimeLimit != 0 || messageThreshold != 0)
        {
            messageHandler.setAggregationOn(messageTimeLimit, messageThreshold);
        }

    }

	@Override
	public String[] getOutputLinks() {
		// Nodebase numbers output links from 1, so array slot i holds link i+1; with 3 links,
		// links[0..2] hold links 1..3.
		String[] links = new String[Nodebase.nb_number_of_output_links()];
		for(int i=0; i<links.length; i++) {
			links[i] = Nodebase.nb_get_output_link_no(i+1);
		}		
		return links;
	}

	@Override
	public boolean parameterExists(String name) {
		return Nodebase.nb_parameter_exists(name)!=0;
	}
	
	@Override
	public String getParameter(String name) {
		String p = Nodebase.nb_get_parameter_string(name);
		// Surrounding whitespace is trimmed; a null result is returned as null.
		return p!=null ? p.trim() : p;
	}
	
	@Override
	public int getParameterInt(String name) {
		String value = getParameter(name);
		// A missing or blank parameter reads as 0; any other non-numeric value is wrapped in a
		// CcpException naming the parameter.
		if (value==null || value.equals("")) return 0;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new CcpException("Numeric parameter '" +name+ "' had invalid value: " +value, e);
		}
	}

	@Override
	public String getHomeDirectory() {
		return Nodebase.nb_config_path();
	}
	
	@Override
	public void registerThread(Thread thread) {}

	@Override
	public void writeMessage(MessageType type, String message) {
		Nodebase.nb_message(type.ordinal(), message);
		// A commit is requested after every plain message.
		Nodebase.nb_request_commit();
	}

	@Override
	public void writeMessage(String code, String... param) {
		messageHandler.handleMessage(code, param);
	}
	
	@Override
	public Parameters getParameters() {
		return NodebaseParameters.getInstance();
	}
	
	/**
	 * Retrieves the NodeManagerProperty
	 * @return the NodeManagerProperty
	 */
	private Properties getNodeManagerProperties() throws Exception {

        NodeManagerPropertiesFile nmPropertiesFile = new NodeManagerPropertiesFile();
        // The file is chosen by getNodeManagerPropertyFile(false) and loaded as standard key=value
        // properties.
        File propertiesFile = nmPropertiesFile.getNodeManagerPropertyFile(false);

        FileReader fileReader = new FileReader (propertiesFile);

        Properties properties = new Properties();
        properties.load(fileReader);

        return properties;
    }

	/**
	 * Closes the audit message handler.
	 */
	void end() {
		messageHandler.close();
	}
}
