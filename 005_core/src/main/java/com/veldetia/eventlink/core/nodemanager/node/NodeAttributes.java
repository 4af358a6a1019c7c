package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *	Class holding a collection of node attributes.
 */

public class NodeAttributes
{
	/** The attribute list. (name: value) */
	private Map<String, Attribute> attributes = new HashMap<String, Attribute>();
	
	/**
	 *	Adds an attribute to the attribute list.
	 */
	public void addAttribute(Attribute attr)
	{
		// Keyed by the attribute's own name; a later attribute with the same name replaces the
		// earlier one.
		attributes.put(attr.getName(), attr);
	}
	
	public Attribute getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Attribute attr)
	{
		// Unlike addAttribute(), the key is the given name, which need not match attr.getName().
		// compare() reports removals under this key.
		attributes.put(name, attr);
	}
	
	/**
	 *	Returns the attribute list.
	 */
	public Collection <Attribute> getAttributes()
	{
		// This is the map's live values view, not a copy.
		return attributes.values();
	}

    /**
	 *	Compares the attributes and creates the changed attibute list:
	 *	- attributes which had differences 
	 *	- new attributes
	 *	- attributes missing from the given list, with an empty value
	 *	  (except NumberOfProcesses and attributes already empty)
	 */
	public List<Attribute> compare(NodeAttributes a)
	{
		// Example: this {A=1, B=2, C="", E=5} compared with {A=1, B=3, D=4} gives B=3, E="" and
		// D=4. C is skipped because it is already empty. Changed and removed entries come in hash
		// order, and new ones follow them.
		List<Attribute> changed = new ArrayList<Attribute>();
		
		// Find the differences and missing attributes from this object
	 	for (Map.Entry<String, Attribute> entry : attributes.entrySet())
	 	{
	 		String		key = entry.getKey();
	 		Attribute	oldAttr = entry.getValue();
	 		
	 		Attribute	newAttr = a.attributes.get(key);
	 		if (newAttr == null)
			{
	 			// Ignore if it is number of processes, or it has already been unset
   				if (! key.equals("NumberOfProcesses") && !"".equals( oldAttr.getValue()))
   				{
   					// A removal is expressed as the same name with an empty value.
   					changed.add(new Attribute(key, ""));
   				}
			}
   			else if (!newAttr.equals(oldAttr))
   			{
   				changed.add(newAttr);
   			}
		}
		
		// Find the new attributes in the param
	 	for (Map.Entry<String, Attribute> entry : a.attributes.entrySet())
	 	{
	 		String key = entry.getKey();
	 		if (!attributes.containsKey(key))
	 			changed.add(entry.getValue());
		}
		
		return changed;
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof NodeAttributes == false)
			return false;
		NodeAttributes other = (NodeAttributes)o;
		// Equal when both maps hold equal attributes under equal keys, as decided by
		// Attribute.equals().
		return other.attributes.equals(attributes);
	}
	
	/**
	 * Creates a set with <code>ExecNodeSettingVO</code>s from the current attributes.
	 * @return All node attributes as <code>ExecNodeSettingVO</code> set
	 */
	public Set<ExecNodeSettingVO> getAttributeVOs(String host, long streamVersionID, long nodeVersionID)
	{
		// One VO per attribute; all share the host and version IDs and differ only by name and
		// value.
		Set<ExecNodeSettingVO> attribs = new HashSet<ExecNodeSettingVO>();
		
		for (Attribute attribute : attributes.values()) {
            ExecNodeSettingVO execNodeSettingVO = new ExecNodeSettingVO();
            ExecNodeSettingId execNodeSettingId = new ExecNodeSettingId();
            execNodeSettingId.setHost(host);
            execNodeSettingId.setStreamVersionId(streamVersionID);
            execNodeSettingId.setNodeVersionId(nodeVersionID);
            execNodeSettingId.setName(attribute.getName());
            execNodeSettingVO.setId(execNodeSettingId);
            execNodeSettingVO.setValue(attribute.getValue());
            attribs.add(execNodeSettingVO);
        }

		return attribs;
	}
}
