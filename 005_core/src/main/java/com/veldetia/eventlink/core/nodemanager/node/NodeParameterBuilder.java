package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.nodemanager.vo.NodeParamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamParamVO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 <code>NodeParameterBuilder</code> replaces stream level parameter references inside 
 node level parameters. 
 */
public class NodeParameterBuilder 
{
	// data
	private Map<String, String> streamParameters = new HashMap<String, String>();
	private String streamName;
	
	// logger
	private Logger logger = Logger.getLogger(getClass().getName());
	
	
	/**
	 * Construct.
	 */
	public NodeParameterBuilder()
	{
	}
	
	
	/**
	 * Set the stream name used in log messages.
	 */
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	
	/**
	 * Set the stream level parameter set that will be used as the source.
	 */
	public void setStreamParameters(Collection<StreamParamVO> parameters)
	{
		for (StreamParamVO parameter : parameters)
		{
			// A null stream value is stored as empty, so references to it expand to "".
			if (parameter.getValue() == null)
			{
				streamParameters.put(parameter.getId().getParameter(), "");
			}
			else
			{
				// A later parameter with the same name overwrites the earlier one.
				streamParameters.put(parameter.getId().getParameter(), parameter.getValue());
			}
		}
	}
	
	
	/**
	 * Substitute stream level references inside node level parameter values.
	 */
	public void buildNodeParameters(Collection<NodeParamVO> parameters)
	{
		// Changes the given value objects in place; a null value becomes "" before it is expanded.
		for (NodeParamVO parameter : parameters)
		{
			if (parameter.getValue() == null)
			{
				parameter.setValue("");
			}
			parameter.setValue(buildValue(parameter.getValue()));
		}
	}
	
	
	/**
	 * Build stream level parameter value into the node level parameter value.
	 */
	private String buildValue(String value)
	{
		// The greedy ".*" selects the last ${name} each pass; all occurrences of it are replaced,
		// then the value is checked again.
		Matcher matcher = Pattern.compile(".*\\$\\{(\\w+)\\}.*").matcher(value);
		String result = value;

		while (matcher.matches())
		{
			String tag = matcher.group(1);
			String tagValue = streamParameters.get(tag);
			
			// Unknown references expand to the empty string.
			if (tagValue == null)
			{
				tagValue = "";
			}
			
			// A reference to the parameter's own name inside its value expands to the empty string.
			tagValue = tagValue.replaceAll("\\$\\{" + tag + "\\}", "");
			
			logger.finest("Replacing stream parameter " + tag + " in stream " + streamName + " with value " + tagValue);

			// quoteReplacement stops '$' or '\' in the value from being read as group references.
			result = result.replaceAll("\\$\\{" + tag + "\\}" , Matcher.quoteReplacement(tagValue));
			matcher.reset(result);
		}

		return result;
	}	
	
}
