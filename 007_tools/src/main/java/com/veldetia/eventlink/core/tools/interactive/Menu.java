/*
 * Loads menu screens from an XML file into a map keyed by screen id, then runs a console loop that
 * prints the current screen, reads a line and either passes a numeric choice to an ActionExecutor
 * or follows an action's navigation target. The constructor adds fixed quit, back and root actions
 * to each screen. The screen with id "default" gets only quit and serves as both the root and the
 * starting screen.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.Settings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manages the menus presented to the user
 * in the console user interface.
 */

public class Menu
{
	private MenuScreen defaultScreen;
	private MenuScreen currentScreen;

	private static final String DEFAULT_SCREEN = "default";
	private static final String BACK_ACTION = "back";
	private static final String QUIT_ACTION = "quit";
	private static final String BACK_TO_MAIN_ACTION = "root";

	/**
	 * Keyed by the id attribute; a later menuscreen with the same id replaces an earlier one.
	 */
	private Map<String, MenuScreen> screens = new HashMap<String, MenuScreen>();

	/**
	 * Constructor
	 * @param menuFile reference to file
	 */
		
	public Menu(File menuFile)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(menuFile);
			NodeList menuscreens = document.getElementsByTagName("menuscreen");
			Element menuscreen, command;
			for(int i=0; i < menuscreens.getLength(); i++)
			{
				menuscreen = (Element)menuscreens.item(i);
				// getElementsByTagName searches all descendants, so any action nested deeper under
				// this menuscreen is collected too.
				NodeList actions = menuscreen.getElementsByTagName("action");
				Map<String, MenuAction> actionsHashtable = new HashMap<String, MenuAction>();
				for(int x=0; x < actions.getLength(); x++)
				{
					command = (Element)actions.item(x);
					MenuAction menuAction = new MenuAction(command.getAttribute("id"),
														   DomOperations.getValueOfElement("name", command), 
														   DomOperations.getValueOfElement("target", command),
														   DomOperations.getValueOfElement("description", command));
													   
					// A repeated action id keeps only the last action.
					actionsHashtable.put(command.getAttribute("id"), menuAction);
				}
				
				MenuAction menuAction;
				// The fixed actions are put after the XML ones, so an XML action with id q, b or m
				// is overwritten here.
				if(menuscreen.getAttribute("id").equals(DEFAULT_SCREEN))
				{
					menuAction = new MenuAction("q", "Quit", QUIT_ACTION, QUIT_ACTION);
					actionsHashtable.put("q", menuAction);
				}
				else
				{
					menuAction = new MenuAction("b", "Back", BACK_ACTION, "Back to the previous menu");
					actionsHashtable.put("b", menuAction);
					menuAction = new MenuAction("m", "Root", BACK_TO_MAIN_ACTION, "Back to the main menu");
					actionsHashtable.put("m", menuAction);
					menuAction = new MenuAction("q", "Quit", QUIT_ACTION, "Quit");
					actionsHashtable.put("q", menuAction);
				}
					
				// A missing title or parentid element yields null; a null parent makes Back leave
				// the screen unchanged.
				MenuScreen menuScreen = new MenuScreen( menuscreen.getAttribute("id"),
														getValueOfElement("title", menuscreen),
														actionsHashtable,
														getValueOfElement("parentid", menuscreen));
				screens.put(menuscreen.getAttribute("id"), menuScreen);
			}
		}
		catch(SAXException sxe)
		{
			// A SAXException may wrap the real cause; that cause is printed when present.
			Exception x = sxe;
			if(sxe.getException() != null)
			{
				x = sxe.getException();
			}
			x.printStackTrace();
		}
		catch(ParserConfigurationException pce)
		{
			pce.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// If parsing failed or no screen has id "default", both fields stay null.
		defaultScreen = screens.get(DEFAULT_SCREEN);
		currentScreen = defaultScreen;
		
	}

	/**
	 * Get menuscreens
	 * @return Map<String, MenuScreen> menuscreens
	 */
	public Map<String, MenuScreen> getMenuScreens() {
		return screens;
	}

	/**
	 * Get a value of element
	 * @param elementName name to element
	 * @param Element element
	 * @return String value or null if list empty
	 */
	private static String getValueOfElement(String elementName, Element element)
	{
		// Returns the text of the first child of the first matching descendant, e.g. "Main" for
		// <title>Main</title>; an empty element gives null.
		NodeList tmpList = element.getElementsByTagName(elementName);
		if(tmpList == null)
			return null;
			
		Element tmp = (Element)tmpList.item(0);
		if(tmp == null)
			return null;
			
		Node tmpTextNode = tmp.getFirstChild();
		if(tmpTextNode == null)
			return null;
		
		return tmpTextNode.getNodeValue();
	}

	/**
	 * print menuscreen and exec menu actions 
	 * @param ActionExecutor exec
	 */
	public void run(ActionExecutor exec)
	{
		String actionID = null, target = null;

		// Each println("\n") prints two line breaks, so the screen scrolls by twice this count.
		int lines = Settings.getLines();
		while(true)
		{
			for(int x = 0; x < lines; x++)
				System.out.println("\n");
			
			System.out.println(currentScreen.toString());
			
			try
			{
				// On a read error actionID keeps its previous value (null on the first pass).
				actionID = Console.nextLine();
			}
			catch(IOException e){
			}
			// At the end of input no action can come any more: the menu quits.
			if(actionID == null)
			{
				System.exit(0);
			}
			
			try
			{
				// A numeric entry runs the executor with the parsed number, so "03" is passed as
				// "3", while the lookup below still uses "03".
				int a = Integer.parseInt(actionID);
				exec.execute(currentScreen.getID(), ""+a, null);
			}
			catch(NumberFormatException e)
			{
			}
			// Numeric entries are also looked up here, so a numbered action whose target names a
			// screen both executes and navigates.
			MenuAction action = currentScreen.getMenuAction(actionID);
			
			if(action == null)
			{
				// Unknown input just redraws the current screen.
				continue;
			}
			
			target = action.getTarget();
			
			if(target != null)
			{
				if(target.equals(QUIT_ACTION))
				{
					System.exit(0);
				}
				else if(target.equals(BACK_ACTION))
				{
					// On the default screen b is not defined, so this path is reached only from
					// screens with added back actions.
					String id = currentScreen.getParentID();
					if(id != null)
					{
						currentScreen = screens.get(id);
					}
				}
				else if(target.equals(BACK_TO_MAIN_ACTION))
				{
					currentScreen = defaultScreen;
				}
				else
				{
					// A target that is not a screen id, such as an executor command, leaves the
					// current screen unchanged.
					MenuScreen tmp = screens.get(target);
					if(tmp != null)
					{
						currentScreen = tmp;
					}
				}
			}
		}
	}
}
