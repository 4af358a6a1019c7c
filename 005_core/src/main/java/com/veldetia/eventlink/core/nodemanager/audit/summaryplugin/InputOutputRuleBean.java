/*
 * Keeps the ordered display items for the input or output section of one stream/node pair, each
 * stored as a {name, indented label} array, plus the node's showTime flag.
 */
package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

import java.util.ArrayList;
import java.util.List;

public class InputOutputRuleBean
{
    protected static final String START = "start";
    protected static final String END = "end";
    protected static final String BYTES = "bytes";
    protected static final String FILENAME = "filename";
    
    private List<String[]> items = new ArrayList<String[]>();
    private boolean showTime;

    public InputOutputRuleBean(boolean showTime)
    {
        this.showTime = showTime;
    }
    
    public void addItem(String name, String indent, String title)
    {
        String[] values = new String[2];
        values[0] = name;
        // The label falls back to the name when no title is given. For example, name "bytes",
        // indent "  " and a null title give "  bytes".
        values[1] = indent + (title == null ? name : title);
        items.add(values);
    }
    
    public List<String[]> getItems()
    {
        return items;
    }

    public boolean isShowTime()
    {
        return showTime;
    }
}
