package com.veldetia.eventlink.core.tools.interactive;

import java.util.Map;

/**
 * Data class for the menu screen in the Menu class
 */

public class MenuScreen
{
	private String id;
	private String parentID;
	private Map<String, MenuAction> actions;
	private String title;
	private int menuActionsCount = 0;
	private int basicActionsCount = 0;

	/**
	 * Constructor
	 * @param id id of screen
	 * @param title of screen
	 * @param actions list actions
	 * @param parentID id of parent screen
	 */
	public MenuScreen(String id, String title, Map<String, MenuAction> actions, String parentID)
	{
		this.id = id;
		this.title = title;
		this.actions = actions;
		this.parentID = parentID;
		
		// Actions with numeric ids are counted as menu entries; all others count as basic actions
		// (quit, or back, root and quit).
		for(MenuAction action : actions.values())
		{
			try 
			{
				Integer.parseInt(action.getID());
				menuActionsCount++;
			} 
			catch(NumberFormatException e) 
			{
				basicActionsCount++;
			}			
		}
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
	 * get title
	 * @return String title
	 */
	public String getTitle()
	{
		return title;
	}
	
	
	/**
	 * get menuAction
	 * @return MenuAction menuAction
	 */
	public MenuAction getMenuAction(String id)
	{
		return actions.get(id);
	}
	
	
	/**
	 * get parentID
	 * @return String
	 */
	public String getParentID()
	{
		return parentID;
	}
	
	
	/**
	 * toString
	 * @return String
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(title + "\n");
		// Assumes the numeric ids run from 1 without gaps; with ids "1" and "3", the lookup of "2"
		// returns null and toString fails.
		for(int i = 1; i < menuActionsCount+1; i++)
		{
			buf.append(actions.get(""+i).toString());
		}
		
		// One basic action means the default screen, which has only quit.
		if(basicActionsCount == 1) {
			buf.append(actions.get("q").toString());
		}
		else {
			buf.append(actions.get("b").toString());
			buf.append(actions.get("m").toString());
			buf.append(actions.get("q").toString());
		}
		return buf.toString();
	}
}
