package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.maintenance.DbHostBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.packages.Host;
import com.veldetia.eventlink.core.tools.packages.PackageParameter;
import com.veldetia.eventlink.core.tools.packages.PackageSchedule;
import com.veldetia.eventlink.core.tools.services.DbHostService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selects the parameters which will be exported
 * according to the users choices.
 */
public class ParameterSelector
{
	private ELPackage pack;
	int streamVersionID = 0;
	Map mutableMap;
	Set mutableNodes;
	
	String inBuffer;

	public ParameterSelector(ELPackage pack)
	{
		this.pack = pack;
	}
	
	/**
	 * Runs through all hosts parameters and node schedules checking if they are equal to those
	 * already in the installation's database. If differences are noted,
	 * the user gives instructions to replace them or not. 
	 */
	public void runModify() throws PackageException
	{
		DBExecLoader execLoader = new DBExecLoader();
		  
		String streamName = pack.getProperty("name");
	  
	  	try
	    {
		    streamVersionID = execLoader.getStreamVersionID(streamName);
	    }
	    catch(DBException e)
	    {
	    	throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52008"));
	    } 
	    
	    mutableMap = pack.getMutableParameters();
	    // Each node maps to a map that may hold "Host", "Schedule" and "Parameters" entries; all
	    // three passes iterate over this same key set.
	    mutableNodes = mutableMap.keySet();
	    modifyHosts();
		// A negative id means the stream is not in the database, so only hosts are checked and
		// parameter and schedule comparison is skipped.
		if(streamVersionID < 0)
	    return;
	    
	    modifyParameters();
	    modifySchedules();
	}
	
	/**
	 * Looks installation parameters to see if the hosts (db host id)
	 * exist in the installation's database. Calls query to replace them
	 * in case the hosts don't match. 
	 */
	private void modifyHosts() throws PackageException
	{
		BufferedReader in = Console.reader();

		List<String> knownHosts = new ArrayList<String>();
		Map<String, String> newHosts = new HashMap<String, String>();
		DBHostLoader hostLoader = new DBHostLoader();

		try 
		{
			String tmpName = "";
			List<DBHost> knownHostList = hostLoader.loadHosts(null);
			for (int i=0; i<knownHostList.size(); i++) {
				DBHost tmpHost = knownHostList.get(i);
				String hostName = tmpHost.hostName;
				knownHosts.add(hostName);
			}

			Iterator iter = mutableNodes.iterator();
			while(iter.hasNext()) 
			{
				String nodeName = (String)iter.next();

				Map mutableHostsMap = (Map)mutableMap.get(nodeName);
				Host host = (Host)mutableHostsMap.get("Host");
				
				if(host == null)
					continue;
				String hostName = host.getValue();
				if(hostName == null)
					continue;
				
				// Host names already in the database are kept unchanged.
				if(knownHosts.contains(hostName))
					continue;
					
				//if hostName has been replaced by admin earlier already correct hostName 	
				//is found in newHosts; no need to ask again what to use.
				if(newHosts.containsKey(hostName)) 
				{
					host.setValue(newHosts.get(hostName));
				}
				else
				{
					System.out.println("");				
					DbHostBrowser browser = new DbHostBrowser(new DbHostService());

					String title = browser.getTitle();
					List<String> lines = browser.getData();
					
					// There is no valid host to offer, so the package cannot be adjusted.
					if(lines.isEmpty())
						throw new PackageException(new ELMessage("SYSTEMTOOLS52009"));

					System.out.println(title);
					for(String line : lines)
						System.out.println(line);
					
					System.out.println("\nGive host ID for node "
							+ nodeName
							+ " (invalid host name in configuration is: "
							+ hostName + ")");

					inBuffer = in.readLine();
					// Input that is not a number leaves the node with its invalid host.
					int id;
					try
					{
						id = Integer.parseInt(inBuffer);
					}
					catch(NumberFormatException e)
					{
						System.out.println("Invalid host id " + inBuffer);
						continue;
					}
					tmpName = browser.getHostName(id);
					// After an invalid id another line is read and discarded, and the node keeps
					// its invalid host; it is not asked about again.
					if (tmpName == null) 
					{
						System.out.println("Invalid host id " + id);
						inBuffer = in.readLine();
						continue;
					}
					System.out.println("");
					host.setValue(tmpName);
					newHosts.put(hostName, tmpName);
				}
			}
		}
		catch(DBException e)
		{
	    	throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52005"));
		}
		catch(ToolException e)
		{
	    	throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52005"));
		}
		catch(IOException e)
		{
		}
		
	}
	
	
	/**
	 * Looks installation parameters to see if the nodes' schedule settings
 	 * differ from those found within the selected installation's database. Calls
 	 * query to ask whether to replace them.
	 */
	private void modifySchedules() throws PackageException
	{
	    Iterator iter = mutableNodes.iterator();
		boolean replaceAll = false;
		DBNodeLoader nodeLoader = new DBNodeLoader();
		
		try
		{
		    while(iter.hasNext()) 
		    {
			    String nodeName = (String)iter.next();
			    int nodeID = 0;
			    
			    Map mutableSchedulesMap = (Map)mutableMap.get(nodeName);
			    PackageSchedule schedule = (PackageSchedule)mutableSchedulesMap.get("Schedule");
			    	
				if(schedule == null)
					continue;
						
				nodeID = nodeLoader.getNodeID(streamVersionID, nodeName);
				
				// -1 means the node is not in the installed stream version, so there is nothing to
				// compare.
				if(nodeID == -1)
					continue;
				
				String value = schedule.getValue();
				String DBValue = nodeLoader.getNodeScheduleValue(nodeID);
				
				// An empty or missing database schedule, or one equal to the package value, needs
				// no question.
				if(DBValue == null || DBValue.equals("") || DBValue.equals(value))
					continue;
					
				// After choice 3 every remaining differing schedule takes the database value
				// without asking.
				if(replaceAll) {
					schedule.setValue(DBValue);
				}
				else
				{
					System.out.println("\nNode: "+nodeName+". Replace schedule setting?");
					int id = querySchedule(schedule, value, DBValue);
					if(id == 3)
					{
						replaceAll = true;
					}
					else if(id ==  4) 
					{
						return;
					}
				}
		    }
		}
		
	    catch(DBException e)
	    {
	    	throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52006"));
	    }
	}
	
	
	/**
	 * Looks installation parameters to see if the installation's nodeparameters
	 * (node version id) exist in the installation's database. Calls
	 * query to ask whether to replace them. 
	 */
	private void modifyParameters() throws PackageException
	{
	    Iterator iter = mutableNodes.iterator();
		boolean replaceAll = false;
		DBNodeLoader nodeLoader = new DBNodeLoader();
		
	    try 
	    {    
		    while(iter.hasNext()) 
		    {
			    String nodeName = (String) iter.next();
			    int nodeVersionID = 0;
	    
				Map mutableParametersMap = (Map)mutableMap.get(nodeName);
			    List mutableParameters = (List)mutableParametersMap.get("Parameters");
		
			    if(mutableParameters == null || mutableParameters.size() == 0) 
					continue;
				    
			    nodeVersionID = nodeLoader.getNodeVersionID(streamVersionID, nodeName);
				    
			    if(nodeVersionID == -1) 
					continue;

		        for(int i = 0; i < mutableParameters.size(); i++) 
			    {
				    PackageParameter param = (PackageParameter)mutableParameters.get(i);
				    String name = param.getName();
				    String value = param.getValue();
				    String DBValue = nodeLoader.getNodeParamValue(nodeVersionID, name);

				    // A missing package value compares as empty, so a non-empty database value
				    // still counts as different.
				    if(value == null)
						value = ""; 
				
				    //decrypt db parameters if type of param is password
				    if(name != null && param.getValueType().equals("P") &&
				       DBValue != null && !DBValue.equals(""))
				    {
						DBValue = AESUtil.decrypt(DBValue);
				    }
					   
					if(DBValue == null || DBValue.equals(value))
						 continue;	
						 
					// After choice 3 every remaining differing parameter takes the database value
					// without asking.
					if(replaceAll)
					{
						param.setValue(DBValue);
					}
					else
					{
						System.out.println("\nNode: "+nodeName+" Parameter: "+name+
							  ". Replace installation site specific parameter?");
				        int id = queryParameter(param, value, DBValue);
				        if(id == 3)
				        {
							replaceAll = true;
				        }
				        else if(id == 4) 
				        {
							return;
				        }
				     }
			    }
		    } 
		}
		catch(DBException e)
	    {
	    	throw new PackageException(new ELMessage(e.getMsg(), "SYSTEMTOOLS52007"));
	    } 
	}
	


	/**
	 * Presents a menu for the user where to choose if
	 * to use the values in the package or those already in
	 * the installation's database.     
     * @param schedule
	 * @param newValue
	 * @param originalValue
	 * @return choice of user
	 */
	private int querySchedule(PackageSchedule schedule, String newValue, String originalValue)
	{
		int id = 0;
		BufferedReader in = Console.reader();
				
		System.out.println("1     Use the value in current installation: " + originalValue);
		System.out.println("2     Use the value in configuration: "+ newValue);
		System.out.println("3     Use the values in current installation for remaining schedule settings");
		System.out.println("4     Use the values in configuration for remaining schedule settings\n");
				
		// Repeats until the answer is 1 to 4. Choices 1 and 3 write the database value into the
		// schedule here; the caller handles the effect of 3 and 4 on later nodes.
		while(id != 1 && id != 2 && id != 3 && id != 4)
		{
			try
			{
				inBuffer = in.readLine();
				// Input that is not a number is reported as an invalid option.
				id = Integer.parseInt(inBuffer);

				if(id == 1 || id == 3)
				{
					schedule.setValue(originalValue);
				}
				else if(id != 2 && id != 4)
				{
					System.out.println("Invalid option");
				}
			}
			catch(IOException e){}
			catch(NumberFormatException e)
			{
				System.out.println("Invalid option");
			}
		}
		return id;
	}


	
	/**
	 * Presents a menu for the user where to choose if
	 * to use the values in the package or those already in
	 * the installation's database.
     * @param param
     * @param newValue
     * @param originalValue
     * @return choice of user
     */
	private int queryParameter(PackageParameter param, String newValue, String originalValue)
	{
		int id = 0;
		BufferedReader in = Console.reader();
				
		System.out.println("1     Use value in current installation: " + originalValue);
		System.out.println("2     Use value in configuration: "+ newValue);
		System.out.println("3     Use the values in current installation for each remaining installation site parameter");
		System.out.println("4     Use the values in configuration for each remaining installation site specific parameter\n");
				
		// Same rules as querySchedule: 1 and 3 set the database value on the parameter, and
		// non-numeric input is reported as an invalid option.
		while(id != 1 && id != 2 && id != 3 && id != 4)
		{
			try
			{
				inBuffer = in.readLine();
				id = Integer.parseInt(inBuffer);

				if(id == 1 || id == 3)
				{
					param.setValue(originalValue);
				}
				else if(id != 2 && id != 4)
				{
					System.out.println("Invalid option");
				}
			}
			catch(IOException e){}
			catch(NumberFormatException e)
			{
				System.out.println("Invalid option");
			}
		}
		return id;
	}

}
