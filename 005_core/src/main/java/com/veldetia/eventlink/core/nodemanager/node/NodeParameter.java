package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.ParameterFlags;
import com.veldetia.eventlink.core.nodemanager.vo.NodeParamVO;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Node parameter class representing a parameter assigned to a node.
 */
public class NodeParameter
{
	/** Parameter flags when none are defined */
	public static final String EMPTY_FLAGS = "                ";

	// data
	private String name;
	private String value;
	private boolean internal;
	private ParameterFlags flags;

	// logger
	private Logger logger = Logger.getLogger(getClass().getName());


	/**
	 * Constructor.
	 */
	public NodeParameter(String name, String value, String flags, boolean internal) throws NodeException
	{
		try
		{
			this.flags = new ParameterFlags(flags);
		}
		catch (PackageException e)
		{
			// A flag string that cannot be parsed is reported as a node error and stops
			// construction.
			throw new NodeException(e.getMsg());
		}

		this.name = name;

		// empty value cannot be null
		if (value == null)
		{
			value = "";
		}
		this.value = value;
		this.internal = internal;
	}


	/**
	 * Constructor.
	 */
	public NodeParameter(NodeParamVO paramVO, Map<String, String> streamParameters) throws NodeException
	{
		try
		{
			flags = new ParameterFlags(paramVO.getParameterFlags());
		}
		catch (PackageException e)
		{
			throw new NodeException(e.getMsg());
		}
		logger.finest("In Node Parameter class and Node Parameter method");
		name = paramVO.getId().getParameter();
		value = paramVO.getValue();
		
		// Applies only to values of type "P" while encryption is on; the prefix is added before
		// stream references are replaced.
		if (paramVO.getValueType().equals("P") && AESUtil.isEncrypted() && value != null)
		{
			value = "PWD:" + value;
		}
		
		// A null value is never expanded and stays empty, even with the prefix rule above.
		if (value == null)
		{
			value = "";
		}
		else
		{
			// This constructor never sets internal, so it stays false.
			value = buildValue(value, streamParameters, new HashSet<String>());
		}
		
	}


	/**
	 * Return the parameter name.
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Return the parameter value.
	 */
	public String getValue()
	{
		return value;
	}


	/**
	 * Is the parameter internal.
	 */
	public boolean isInternal()
	{
		return internal;
	}


	/**
	 * Return the parameter flags.
	 */
	public ParameterFlags getParameterFlags()
	{
		return flags;
	}


	/**
	 * Is equal to another parameter.
	 */
	public boolean equals(NodeParameter param)
	{
		if (param == null)
		{
			return false;
		}

		// Flags and internal are left out of the comparison.
		return name.equals(param.name) && value.equals(param.value);
	}


	/**
	 * Return a string representation of the parameter.
	 */
	public String toString()
	{
		return name + "\t\"" + value + "\"";
	}


	/**
	 * Replace stream parameter references in the value; expanding holds the names of the stream
	 * parameters whose values are being expanded.
	 */
	private String buildValue(String value, Map<String, String> streamParameters, Set<String> expanding)
	{
		// The greedy ".*" captures the last ${name} on each pass; every occurrence of that name is
		// then replaced and the match is run again.
		Matcher matcher = Pattern.compile(".*\\$\\{(\\w+)\\}.*").matcher(value);
		String result = value;

		while (matcher.matches())
		{
			String tag = matcher.group(1);
			String tagValue = streamParameters.get(tag);
			// References to unknown stream parameters, and a reference back to a stream parameter
			// whose value is being expanded, become empty.
			if (tagValue == null || !expanding.add(tag))
			{
				tagValue = "";
			}
			else
			{
				// The stream parameter's own references are replaced first.
				tagValue = buildValue(tagValue, streamParameters, expanding);
				expanding.remove(tag);
			}
			logger.finest("Replacing stream parameter " + tag + " with value " + tagValue);

			// quoteReplacement keeps '$' and '\' in the value literal.
			result = result.replaceAll("\\$\\{" + tag + "\\}" , Matcher.quoteReplacement(tagValue));
			// Example: "${A}/${B}" with A=x and B=y: B is replaced first, then A, giving "x/y".
			matcher.reset(result);
		}

		return result;
	}
}
