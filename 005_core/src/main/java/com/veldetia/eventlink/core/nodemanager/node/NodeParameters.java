/*
 * Holds one node's parameters in two groups: internal parameters in an ordered list, and other
 * (application) parameters keyed by name. An optional parent's own entries serve as a fallback.
 * setParams builds each parameter from a node parameter record plus a name-to-value map of the
 * stream version's parameters, and the private add routes it by its internal flag. createTraceLog
 * and write emit the same selection in the same order: parent internals, own internals, then the
 * parent's and own non-environment others, skipping null values. getEnvironment collects only the
 * environment-flagged others.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLogEntrySet;
import com.veldetia.eventlink.core.nodemanager.vo.NodeParamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamParamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class NodeParameters
{
    /**
     * Ordered and unchecked for duplicates, so one name can appear more than once; lookups return
     * the first match and remove drops every match.
     */
    private ArrayList<NodeParameter> internals = new ArrayList<NodeParameter>();
    /**
     * Keyed by name, so adding a second parameter with the same name replaces the first.
     */
    private HashMap<String, NodeParameter> others = new HashMap<String, NodeParameter>();
    /**
     * Lookups read only the parent's own collections and never its parent, while getEnvironment
     * recurses through every ancestor.
     */
    private NodeParameters parent;
    private Logger logger;

    public NodeParameters()
    {
        logger = Logger.getLogger(getClass().getName());
    }

    public NodeParameters(NodeParameters _parent)
    {
        logger = Logger.getLogger(getClass().getName());
        parent = _parent;
    }

    public void setParams(Collection<NodeParamVO> params, StreamVersionVO streamVersionVO) throws NodeException
    {
        // A null stream parameter value is stored as an empty string; this one map is handed to
        // every NodeParameter built below.
        Map<String, String> streamParameters = new HashMap<String, String>();

        Collection<StreamParamVO> parameters = streamVersionVO.getStreamParams();

        for (StreamParamVO parameter : parameters)
        {
            if (parameter.getValue() == null)
                streamParameters.put(parameter.getId().getParameter(), "");
            else
                streamParameters.put(parameter.getId().getParameter(), parameter.getValue());
        }

        for (NodeParamVO paramVO : params)
        {
            add(new NodeParameter(paramVO, streamParameters));
        }
    }

    /**
     * Checks this node's others first, then the parent's; with neither holding the name, an empty
     * string is returned.
     */
    public String getApplicationParameterValue(String parameterName)
    {
        NodeParameter parameter = others.get(parameterName);
        if( parameter == null && parent != null )
            parameter = parent.others.get(parameterName);
        return (parameter == null) ? "" : parameter.getValue();
    }

    /**
     * Linear scan that returns the first internal parameter with this name, or an empty string
     * when none matches.
     */
    public String getInternalParameterValue(String parameterName)
    {
        Iterator<NodeParameter> iter = internals.iterator();
        while (iter.hasNext())
        {
            NodeParameter parameter = iter.next();
            if (parameter.getName().equals(parameterName))
            {
                return parameter.getValue();
            }

        }
        return "";
    }

    public void add(String name, String value, String flags, boolean internal) throws NodeException
    {
        logger.finer("Adding a node parameter " + name + ", value " + value + ", internal " + internal);
        add(new NodeParameter(name, value, flags, internal));
    }

    private void add(NodeParameter param)
    {
        if (param.isInternal())
        {
            // The audit file path is always kept as the first internal parameter
            if (param.getName().equals("AuditFilePath"))
            {
                // Inserting at index 0 shifts the rest right, so if AuditFilePath is added twice
                // the later one comes first and wins lookups.
                internals.add(0, param);
            }
            else
            {
                internals.add(param);
            }
        }
        else
        {
            others.put(param.getName(), param);
        }
    }

    /**
     * Unlike getApplicationParameterValue, looks only at this node's own others and returns null,
     * not an empty string, when the name is absent.
     */
    public String getOtherParameter(String name)
    {
        NodeParameter nodeParameter = others.get(name);

        if (nodeParameter != null)
        {
            return nodeParameter.getValue();
        }

        return null;

    }

    /**
     * Drops every internal entry with this name, then adds one new internal entry. If construction
     * throws, the exception is only logged, and the name is left with no internal entry.
     */
    public void replace(String name, String value)
    {
        logger.finer("Replacing a node parameter " + name + ", value " + value);
        remove(name);
        try
        {
            add(new NodeParameter(name, value, "                ", true));
        }
        catch (NodeException e)
        {
            logger.warning("Parameter replace failed: " + e);
        }
    }

    public void remove(String name)
    {
        // iter.remove lets matches be dropped during the scan without a
        // ConcurrentModificationException; only the internal list is searched.
        Iterator<NodeParameter> iter = internals.iterator();
        while (iter.hasNext())
        {
            NodeParameter param = iter.next();
            if (param.getName().equals(name))
            {
                iter.remove();
            }
        }
    }

    public boolean isApplicationParameterExistent(String parameterName)
    {
        if( others.containsKey(parameterName))
            return true;
        return parent != null && parent.others.containsKey(parameterName);
    }

    public boolean isInternalParameterExistent(String parameterName)
    {
        Iterator<NodeParameter> iter = internals.iterator();
        while (iter.hasNext())
        {
            NodeParameter param = iter.next();
            if (param.getName().equals(parameterName))
            {
                return true;
            }

        }

        return false;
    }

    public void createTraceLog(TraceLogEntrySet log, long streamID, long nodeID)
    {
        log.log("Internal parameters:", streamID, nodeID, "L");
        if (parent != null)
        {
            for (NodeParameter param : parent.internals)
            {
                if (param.getValue() != null)
                {
                    log.log(param.getName() + ": \"" + param.getValue() + "\"", streamID, nodeID, "L");
                }
            }
        }
        for (NodeParameter param : internals)
        {
            if (param.getValue() != null)
            {
                log.log(param.getName() + ": \"" + param.getValue() + "\"", streamID, nodeID, "L");
            }
        }

        log.log("Other node parameters:", streamID, nodeID, "L");
        if (parent != null)
        {
            for (NodeParameter param : parent.others.values())
            {
                // Environment-flagged parameters are left out of the log; getEnvironment is where
                // they are passed on.
                if (!param.getParameterFlags().isEnvironment() && param.getValue() != null)
                {
                    log.log(param.getName() + ": \"" + param.getValue() + "\"", streamID, nodeID, "L");
                }
            }
        }
        for (NodeParameter param : others.values())
        {
            if (!param.getParameterFlags().isEnvironment() && param.getValue() != null)
            {
                log.log(param.getName() + ": \"" + param.getValue() + "\"", streamID, nodeID, "L");
            }
        }

    }

    /**
     * The parent is visited first, so for a name defined at both levels this node's addVariable
     * call comes last.
     */
    public void getEnvironment(NodeEnvironment environment)
    {
        if (parent != null)
        {
            parent.getEnvironment(environment);
        }
        for (NodeParameter param : others.values())
        {
            if (param.getParameterFlags().isEnvironment())
            {
                environment.addVariable(param.getName(), param.getValue());
            }
        }
    }

    public void write(File file) throws NodeException
    {
        // The whole text is built in memory and then written in one call; each parameter line is
        // its toString.
        StringBuffer buffer = new StringBuffer(4096);

        if (parent != null)
        {
            for (NodeParameter param : parent.internals)
            {
                if (param.getValue() != null)
                {
                    buffer.append(param.toString() + "\n");
                }
            }
        }
        for (NodeParameter param : internals)
        {
            if (param.getValue() != null)
            {
                buffer.append(param.toString() + "\n");
            }
        }

        // The blank line separates internal parameters from the others.
        buffer.append("\n");

        if (parent != null)
        {
            for (NodeParameter param : parent.others.values())
            {
                if (!param.getParameterFlags().isEnvironment() && param.getValue() != null)
                {
                    buffer.append(param.toString() + "\n");
                }
            }
        }
        for (NodeParameter param : others.values())
        {
            if (!param.getParameterFlags().isEnvironment() && param.getValue() != null)
            {
                buffer.append(param.toString() + "\n");
            }
        }
        try
        {
            FileWriter writer = new FileWriter(file);
            writer.write(buffer.toString());
            writer.close();
        }
        catch (IOException e)
        {
            throw new NodeException(new ELMessage("NODEMANAGER02020", e.getMessage()));
        }
    }

    // Returns 0 when equal, 1 when the other parameters differ, 2 when the source or destination id differs
    public int compare(NodeParameters params)
    {
        // Because the sizes match first, a one-way name lookup is enough: equal sizes and every
        // own name found with an equal parameter mean the maps hold the same entries.
        if (others.size() != params.others.size())
        {
            return 1;
        }

        for (NodeParameter param : others.values())
        {
            NodeParameter other = params.others.get(param.getName());
            if (other == null || !other.equals(param))
            {
                return 1;
            }
        }

        // Every pair of internal parameters is tried, but only SourceId against SourceId and
        // DestinationId against DestinationId are compared; for example, a SourceId that differs
        // returns 2 only if the others already matched, since those are checked first.
        for (NodeParameter param1 : internals)
        {
            for (NodeParameter param2 : params.internals)
            {
                if (param1.getName().equals("SourceId") && param2.getName().equals("SourceId"))
                {
                    if (!param1.equals(param2))
                    {
                        return 2;
                    }
                }
                if (param1.getName().equals("DestinationId") && param2.getName().equals("DestinationId"))
                {
                    if (!param1.equals(param2))
                    {
                        return 2;
                    }
                }

            }
        }

        return 0;
    }
}
