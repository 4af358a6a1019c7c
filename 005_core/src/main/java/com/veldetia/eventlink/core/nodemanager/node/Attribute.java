package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;

import java.util.logging.Logger;

/**
 * Node attribute.
 * 
 */
public class Attribute {

    /** Schedule attribute name */
    public static final String schedule				     = "Schedule";

    /** AutoReprocessing attribute name */
    public static final String autoReprocessing	    = "AutoReprocessing";

    /** DiagnosticLevel attribute name */
    public static final String diagnosticLevel	    = "DiagnosticLevel";

    /** InputPollInterval attribute name */
    public static final String inputPollInterval	    = "InputPollInterval";

    /** SynchronisedCommit attribute name */
    public static final String synchronisedCommit	= "SynchronisedCommit";

    /** Priority attribute name */
    public static final String priority				    = "Priority";

    /** HeartbeatRestart attribute name */
    public static final String heartbeatRestart	    = "HeartbeatRestart";

    /** HeartbeatTolerance attribute name */
    public static final String heartbeatTolerance	= "HeartbeatTolerance";

    /** AutoDiscardInput attribute name */
    public static final String autoDiscardInput	    = "AutoDiscardInput";

    /** NumberOfProcesses attribute name */
    public static final String numberOfProcesses	    = "NumberOfProcesses";

    /** CompressFile attribute name */
    public static final String compress				= "CompressFile";

    /** SubdirectoryFileCount attribute name */
    public static final String subdirectoryFileCount    = "SubdirectoryFileCount";
    
    /** DiagnosticFiles attribute name */
    public static final String diagnosticFiles = "DiagnosticFiles";
    
    /** DiagnosticMessagesPerFile attribute name */
    public static final String diagnosticMessagesPerFile = "DiagnosticMessagesPerFile";

    /** Instance of logger */
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /** Name of attribute */
    private String name;

    /** Value of attribute */
    private String value;

    /** Node identifier */
    private long nodeID;

    /**
     * Constructor. 
     * Inits attribute name and value. If value is null, sets empty string in this.value
     * 
     * @param name Name of attribute
     * @param value Value of attribute
     */
    public Attribute(String name, String value) {
        this.name = name;
        // A null value is stored as "", so getValue, equals and override never see null.
        if (value == null)
            this.value = "";
        else 
            this.value = value;
    }

    /**
     * Copies name and value but not nodeID, which the caller sets separately.
     */
    public Attribute(Attribute att) {
        this.name = att.name;
        this.value = att.value;
    }	
    
    public Attribute(NodeAttributeVO attribute) {
        this.name = attribute.getId().getName();
        this.value = attribute.getValue();
        
        if (this.value == null) {
            this.value = "";
        }
        
    }
    
    /**
     * Gets the name of attribute.
     * 
     * @return Name of attribute
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the value of attribute.
     * 
     * @return Value of attribute
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the nodeID.
     * 
     * @param nodeID Node identifier
     */
    public void setNodeID(long nodeID) {
        this.nodeID = nodeID;
    }

    public long GetNodeID() {
        return nodeID;
    }
    
    /**
     * Checks if is it necessary to restart node after attribute is changed.
     * 
     * @return true - if node needs to be restarted; false - otherwise
     */
    public boolean needsRestart() {
        // Changes to these attributes take effect only after the node restarts.
        return name.equals(inputPollInterval) ||
               name.equals(synchronisedCommit) ||
               name.equals(priority) ||
               name.equals(numberOfProcesses) ||
               name.equals(compress) ||
               name.equals(subdirectoryFileCount);
    }

    /**
     * Checks if attribute is direct.
     * 
     * @return true - if attribute is direct; false - otherwise
     */
    public boolean isDirect() {
        // These attributes are listed separately from those that need a restart; the two sets
        // share no name.
        return name.equals(schedule) ||
               name.equals(autoReprocessing) ||
               name.equals(diagnosticLevel) ||
               name.equals(diagnosticFiles) ||
               name.equals(diagnosticMessagesPerFile);
    }

    /**
     * Overrides attribute value with the value of the given attribute.
     * 
     * @param attr new attribute
     */
    public void override(Attribute attr) {
        // DiagnosticLevel is merged part by part; every other attribute is replaced outright.
        if (name.equals(diagnosticLevel))
            overrideDiagLevel(attr);
        else
            value = attr.getValue();
    }

    /**
     * Converts Attribute to string.
     * 
     * @return Value of attribute
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * Checks on equality of attributes.
     * 
     * @param o - Attribute for comparison
     * @return true - if attributes are equal; false - otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attribute))
            return false;
        
        Attribute a = (Attribute) o;
        // Compares name and value only, not nodeID. hashCode is not overridden, so do not rely on
        // these objects as hash keys.
        return ( name.equals(a.name) && value.equals(a.value) );
    }

    /**
     * Overrides diagnostic level with the node value; "*" parts of the node value
     * are taken from the stream value.
     * 
     * @param attr new attribute
     */
    private void overrideDiagLevel(Attribute attr) {
        logger.finer("Stream value was " + value + ", node value is " + attr.value);

        String streamParts[] = value.split(",");
        String nodeParts[] = attr.value.split(",");

        // A node value without exactly three comma-separated parts is reset to "0,0,0", and this
        // rewrites attr's own value as well.
        if (nodeParts.length != 3 ) {
            attr.value = "0,0,0";
            nodeParts = attr.value.split(",");
        }

        if (streamParts.length != 3) {
            value = "0,0,0";
            streamParts = value.split(",");
        }

        try {
            for (int i=0; i < 3; i++) {
                logger.finest("Node part #" + i + " is '" + nodeParts[i] + "'");
                // A "*" in the node value keeps the stream part in that position. For example,
                // stream "1,2,3" and node "*,5,*" give "1,5,3".
                if (nodeParts[i].equals("*")) {
                    nodeParts[i] = streamParts[i];
                    logger.finest("Replaced node part " + i + " with stream value " + streamParts[i]); 
                }
            }
            value = nodeParts[0] + "," + nodeParts[1] + "," + nodeParts[2];
        } catch(Exception e) {
            logger.finer("Diagnostic level overriding failed: " + e);
            // As a fallback, every "*" in the node value is replaced with 0.
            String tmpValue = "0,0,0";
            try {
                tmpValue = attr.value.replaceAll("\\*","0");
            } catch(Exception ign) { }
            value = tmpValue;
        }
        
    }

}
