package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;

/**
 * Data class for the menu actions in the Menu class
 */

public class MenuAction
{
	private String id;
	private String target;
	private String name;
	private String description;
	
	/**
	 * Constructor for menuaction
	 * @param id Identifier for MenuAction
	 * @param name of MenuAction
	 * @param target of MenuAction
	 * @param description of MenuAction
	 */
	public MenuAction(String id, String name, String target, String description)
	{
		this.id = id;
		this.target = target;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * getTarget
	 * @return String
	 */
	public String getTarget()
	{
		return target;
	}
	
	/**
	 * get id
	 * @return String id
	 */
	public String getID()
	{
		return id;
	}
	
	/**
	 * toString
	 * @return String
	 */
	public String toString()
	{
		final Object[] args = {id,name,description};
		String ret = null;
		try
		{
			// Columns are padded to fixed widths of 3, 22 and 53 characters, each line ending in a
			// newline.
			ret = StringUtil.printf("%-<3s %-<22s %-<53s\n", args);
		}
		catch(InvalidFormatException e)
		{
		}
		// Null if the format is rejected.
		return ret;
	}
}
