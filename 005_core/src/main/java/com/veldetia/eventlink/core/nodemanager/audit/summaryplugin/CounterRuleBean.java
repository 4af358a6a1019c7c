/*
 * Holds one counter rule read from a counter XML element, together with the running audit totals
 * for that rule keyed by input id. The constructor takes the column name, title, optional showzero
 * flag and the key/value rules found in its child elements. addToAudit accumulates CounterEntry
 * values per input, getAuditValue reads a total back (a null entry counts as 0), and getAuditLine
 * formats it as an indented "title = value" line. resetAuditCounters swaps in an empty map so the
 * totals start over.
 */
package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

import com.veldetia.eventlink.core.modules.auditplugin.CounterEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DeferredElementNSImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CounterRuleBean
{
    /**
     * Filled from the name and value attributes of each element child of the counter element.
     */
    private Set<KeyValuePair> keyRules = new HashSet<KeyValuePair>();
    private String nodeName;
    private String streamName;
    
    /**
     * Maps an input id to a pair whose value is a CounterEntry, or null when only a null entry has
     * been seen for that input.
     */
    private Map<String, KeyValuePair> auditCounters = new HashMap<String, KeyValuePair>();
    private String columnName;
    private String title;
    private String indent = "";
    private boolean showZero = true;
    private boolean showTime = true;

    public CounterRuleBean(Node counter, String streamName, String nodeName, boolean showTime, String indent)
    {
        NamedNodeMap attributes = counter.getAttributes();
        // The name and title attributes must be present, because getNamedItem returns null for a
        // missing attribute and getNodeValue would then throw NullPointerException.
        columnName = attributes.getNamedItem("name").getNodeValue();
        title = attributes.getNamedItem("title").getNodeValue();

        Node n = attributes.getNamedItem("showzero");
        if (n != null)
        {
            // Boolean(String) yields true only for "true" in any letter case, so any other
            // showzero text turns zero lines off.
            Boolean b = new Boolean(n.getNodeValue());
            showZero = b.booleanValue();
        }

        NodeList keys = counter.getChildNodes();
        
        for (int i=0;i<keys.getLength();++i)
        {
            Node key = keys.item(i);
            // Only element children are read, so whitespace text nodes between the key elements
            // are skipped.
            if (key instanceof DeferredElementNSImpl)
            {
                KeyValuePair keyValue = new KeyValuePair(key.getAttributes().getNamedItem("name").getNodeValue(), key.getAttributes().getNamedItem("value").getNodeValue());
                                                       
                keyRules.add(keyValue);
            }
        }
        this.streamName = streamName;
        this.nodeName = nodeName;
        this.showTime = showTime;
        this.indent = indent;
    }

    public String getStreamName()
    {
        return streamName;
    }
    
    public String getNodeName()
    {
        return nodeName;
    }
    
    public void resetAuditCounters()
    {
        auditCounters = new HashMap<String, KeyValuePair>();
    }
    
    public String getColumnName()
    {
        return columnName;
    }
    
    public String getEntryTitle()
    {
        return title;
    }
    public Set<KeyValuePair> getRuleSet()
    {
        return keyRules;
    }
    
    /**
     * Four cases apply. A valid entry is added to an existing entry, or else stored as a new
     * CounterEntry built from it. An invalid entry for an unseen input stores a zero entry of the
     * same type and reference time, so the input still shows 0. An invalid entry for a known input
     * leaves it unchanged. A null entry registers the input with a null value, unless the input
     * already exists.
     */
    public void addToAudit(String inputId, CounterEntry entry, boolean valid)
    {
        KeyValuePair kvp = auditCounters.get(inputId);

        if (entry != null)
        {
            if (kvp != null && valid)
            {
                // update existing entry
                CounterEntry existingEntry = (CounterEntry)kvp.getValue();
                if (existingEntry != null)
                    existingEntry.add(entry);
                else
                    auditCounters.put(inputId, new KeyValuePair(inputId, new CounterEntry(entry)));
            }
            else
            {
                if (valid)                
                    auditCounters.put(inputId, new KeyValuePair(inputId, new CounterEntry(entry)));
                else
                {
                    if (kvp == null)
                    {
                        CounterEntry zeroEntry = new CounterEntry(entry.getType(), 0L, entry.getReferenceTime());
                        auditCounters.put(inputId, new KeyValuePair(inputId, zeroEntry));
                    }
                }
            }
        }
        else // null value given
        {
            if (kvp == null)
            {
                // no existing counters for this column
                auditCounters.put(inputId, new KeyValuePair(inputId, null));
            }
        }
        
        
    }
    
    public Map<String, KeyValuePair> getAuditCounters()
    {
        return auditCounters;
    }
    
    /**
     * The input id must already be in the map from an earlier addToAudit call, because kvp is
     * dereferenced without a check.
     */
    public long getAuditValue(String inputId)
    {
        KeyValuePair kvp = auditCounters.get(inputId);
        
        CounterEntry entry = (CounterEntry)kvp.getValue();
        
        if (entry != null) 
            return entry.getValue();
        else 
            return 0;
    }
    
    public String getAuditLine(String inputId)
    {
        long value = getAuditValue(inputId);
        
        // The test reduces to value != 0 || showZero. For example, with indent "  ", title "Rows"
        // and value 5 the result is "  Rows = 5\n", but with value 0 and showzero="false" the
        // result is "".
        if (value != 0 || (value == 0 && showZero))
        {
            return indent + title + " = " + value + "\n";
        }
        else
        {
            return "";
        }
    }

    public boolean getShowTime()
    {
        return showTime;
    }
}
