/*
 * Names a group of nodes and holds a configuration name plus the ids of its member nodes, as a
 * plain bean.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.id.NodeId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NodeGroupDto {
	private String name;
	private String cfgName;
	private List<NodeId> nodeIds;
	
	public NodeGroupDto() {
	}

	public NodeGroupDto(String name, String cfgName, Set<NodeId> nodeIds) {
		super();
		this.name = name;
		this.cfgName = cfgName;
		// Copies the set into a new list, so later changes to the set do not reach this object.
		// List order follows the set's iteration order, and a null set throws.
		this.nodeIds = new ArrayList<NodeId>(nodeIds);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCfgName() {
		return cfgName;
	}

	public void setCfgName(String cfgName) {
		this.cfgName = cfgName;
	}

	public List<NodeId> getNodeIds() {
		return nodeIds;
	}

	public void setNodeIds(List<NodeId> nodeIds) {
		this.nodeIds = nodeIds;
	}

}
