package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;
import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamAttributeVO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node attributes.
 */
@ExcludeObfuscate
public class Attributes implements SystemConfig.Observer {

	/**
	 * Map with attributes
	 * key - Node ID
	 * Value - NodeAttributes
	 */
	protected Map<Long, NodeAttributes> attributes = new HashMap<Long, NodeAttributes>();
	
	/** Set with nodes */
    private Set<Long> nodes = new HashSet<Long>();
    
    /** Map with default attributes */
    Map<String, String> defaults = new HashMap<String, String>();
    
    /** Instance of SystemConfig */
    private SystemConfig systemConfig;
    
    private String diagnosticFiles;
    private String diagnosticRowsPerFile;
	
    /**
     * Inits Attributes.
     * 
     */
    @ExcludeObfuscate
    public void init() throws InitException {
        // Subscribes so that defaults are rebuilt whenever the system configuration changes.
        systemConfig.subscribeObserver(this);
        initDefaults();
    }

    
    /**
     * Sets Instance of SystemConfig.
     * 
     * @param config Instance of SystemConfig
     */
    @ExcludeObfuscate
    public void setSystemConfig(SystemConfig config) {
        systemConfig = config;
    }
	
	
    @Override
    public void systemConfigUpdated() throws InitException {
        // Only the defaults map is refreshed here. Per-node attributes already built from it keep
        // their old values until setNodes is called again.
        initDefaults();
    }
    
    
	/**
	 * Sets set with nodes and applies the default attributes to them.
	 * 
	 * @param nodes Set with nodes
	 */
	public void setNodes(Set<Long> nodes) {

		// The set is stored by reference, and every default is copied to every node in it. Node
		// attributes given later override these stream-level values.
		this.nodes = nodes;

		Iterator<String> iter = defaults.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Attribute newAtt = new Attribute(key, defaults.get(key));
			setStreamAttribute(newAtt);
		}

	}
	
	/**
	 * Sets map with default attributes.
	 * 
	 * @param defaults Map with default attributes
	 */
	@ExcludeObfuscate
	public void setDefaults(Map<String, String> defaults) {
		this.defaults = defaults;
	}
	
	/**
	 * Gets default attribute by name.
	 * 
	 * @param attrName Name of attribute
	 * @return attribute
	 */
	public Attribute getDefault(String attrName) {
		if (defaults.get(attrName) != null) {
			return new Attribute(attrName, defaults.get(attrName));
		}
		return null;
	}

	/**
	 * Gets NodeAttributes from attributes map.
	 * 
	 * @param nodeID Node identifier
	 * @return NodeAttributes
	 */
	public NodeAttributes getNodeAttributes(long nodeID) {
		// Creates and stores an empty entry for an unknown node, so this method never returns
		// null.
		NodeAttributes attrs = attributes.get(nodeID);
		if (attrs == null) {
			attrs = new NodeAttributes();
			attributes.put(nodeID, attrs);
		}
		return attrs;
	}
	
	/**
	 * Initializes attributes with List<StreamAttribute>, List<NodeAttribute>.
	 * 
	 * @param streamAtts List<StreamAttribute>
	 * @param nodeAtts List<NodeAttribute>
	 */
	public void setAttributes(List<StreamAttributeVO> streamAtts, List<NodeAttributeVO> nodeAtts) {
		// Stream attributes are applied before node attributes, so node values override or merge
		// into them.
		for (StreamAttributeVO streamAtt : streamAtts) {
			Attribute newStreamAtt = new Attribute(streamAtt.getId().getName(), streamAtt.getValue());
			setStreamAttribute(newStreamAtt);
		}
		for (NodeAttributeVO nodeAtt : nodeAtts) {
			Attribute newNodeAtt = new Attribute(nodeAtt.getId().getName(), nodeAtt.getValue());
			setNodeAttribute(nodeAtt.getId().getNodeId(), newNodeAtt);
		}
	}
	
	/**
	 * Initializes defaults.
	 */
	public void initDefaults() throws InitException {

		// Converts the configured numbers to strings; these two entries overwrite any injected
		// defaults with the same names.
		diagnosticFiles = ""+systemConfig.getDiagFiles();
		diagnosticRowsPerFile = ""+systemConfig.getDiagRowsPerFile();
		
		defaults.put(Attribute.diagnosticFiles, diagnosticFiles);
		defaults.put(Attribute.diagnosticMessagesPerFile, diagnosticRowsPerFile);
	
	}
	
	/**
	 * Sets stream attribute.
	 *  
	 * @param attr Attribute
	 */
	private void setStreamAttribute(Attribute attr) {
		
		for (Iterator<Long> iter = nodes.iterator(); iter.hasNext(); ) {
			
			long nodeID = iter.next();

			NodeAttributes attrs = attributes.get(nodeID);
			if (attrs == null) {
				attrs = new NodeAttributes();
				attributes.put(nodeID, attrs);
			}
			// The shared attr is given each node's ID in turn, and a copy is stored per node. The
			// copy constructor does not keep nodeID, so the stored copies have no node ID set.
			attr.setNodeID(nodeID);
			attrs.addAttribute(new Attribute(attr));
		}
	}

	
	/**
	 * Sets node attribute.
	 * 
	 * @param nodeID Node ID
	 * @param newAttr Attribute
	 */
	private void setNodeAttribute(long nodeID, Attribute newAttr) {

		String name = newAttr.getName();

		NodeAttributes attrs = attributes.get(nodeID);
		if (attrs == null) {
			attrs = new NodeAttributes();
			attributes.put(nodeID, attrs);
		}
		Attribute oldAttr = attrs.getAttribute(name);
		// If the node has no such attribute yet, it starts from an empty value. An empty
		// DiagnosticLevel then falls back to "0,0,0" before the merge.
		if (oldAttr == null) { 
			// doesn't exist in the hashtable
			oldAttr = new Attribute(name, "");
			oldAttr.setNodeID(nodeID);
			attrs.addAttribute(oldAttr);
		}
		oldAttr.override(newAttr);
	}

}
