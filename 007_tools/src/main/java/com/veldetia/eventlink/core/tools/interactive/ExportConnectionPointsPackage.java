/*
 * Runs a console dialog that exports connection points in one of three scopes, picked by the
 * ExportType given to the constructor. execute hands off to exportAll, exportFromStream or
 * executeFromNode. Each of these reads answers from the shared Console reader and asks whether to
 * write an archive file or a directory. It asks again before using a target that already exists,
 * then calls ConnectionPointsService with either a stream version id or a node version id, passing
 * null for the slot it does not use. The stream and node paths first list streams from the
 * StreamBrowser and check the typed id and version through StreamService.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interactive action whose behaviour is fixed at construction by exportType; no field changes
 * after the constructor, so one instance always performs the same kind of export.
 */
public class ExportConnectionPointsPackage implements InteractiveAction
{

	/** Which export mode is in effect */
	public enum ExportType { ALL, STREAM, NODE };
	
	/** Service for looking up stream versions */
	private StreamService streamService;
	
	/**
	 * Supplies the stream list shown in the stream and node modes, and the per-stream node browser
	 * used in the node mode.
	 */
	private StreamBrowser browser;
	
	/**
	 * Does the actual export; receives the archive file or directory plus an optional stream
	 * version id and an optional node version id.
	 */
	private ConnectionPointsService connectionPointsService;
	
	/**
	 * Selects which export method execute calls.
	 */
	private ExportType exportType;
	
	
	/**
	 * Initializes the interactive action.
	 */
	public ExportConnectionPointsPackage (StreamBrowser browser, StreamService streamService, 
		ConnectionPointsService connectionPointsService, ExportType exportType)
	{
		// Stores the collaborators as given; nothing is checked here, so a mode that uses a null
		// service fails only when execute reaches it.
		this.browser = browser;
		this.connectionPointsService = connectionPointsService;
		this.streamService = streamService;
		this.exportType = exportType;
	}


	/*
	 * (non-Javadoc)
	 * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#execute()
	 */
	public boolean execute ()
	{
		//call export Connection Points in different ways 
		//depending on the current export type
		if (exportType.equals(ExportType.ALL))
		{
			// Exports with neither a stream version id nor a node version id passed.
			return exportAll();
		}
		else if (exportType.equals(ExportType.STREAM))
		{
			// Exports for one stream version chosen by id and version number.
			return exportFromStream();
		}
		else if (exportType.equals(ExportType.NODE))
		{
			// Exports for one node version chosen inside a stream version.
			return executeFromNode();
		}
		else
		{
			return false;
		}
	}
	

	/**
	 * Exports all the connection points
	 */
	public boolean exportAll()
	{
		// Every prompt and every closing pause reads from this same reader, so each prompt
		// consumes exactly one line of user input.
		BufferedReader in = Console.reader();
		String inBuffer;

		try
		{
			System.out.println ("\nDo you want the Connection Points to be exported to archive? " +
					"y=archive n=directory :");

			// "y"/"yes" in any letter case chooses an archive file and "n"/"no" a directory. Any
			// other text falls to the last branch, which reports an invalid option and returns
			// true.
			inBuffer = in.readLine();
			if (answeredYes(inBuffer))
			{		
				// Both arguments are null here. The library export passes a name and version to
				// the same helper.
				File file = InteractiveUtilities.getArchiveFile(null, null);
				// An existing file is overwritten only after a yes. A no returns false without
				// exporting. Any other reply returns true, also without exporting.
				if (file.exists())
				{
					System.out.println ("\nFile " + file.getAbsolutePath() + " already exists. "+
							"Do you want to replace it?" +
							" Answer y/n: ");
					
					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;	
					}
					else if (!answeredYes(inBuffer))
					{
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;
					}
					// Same call as for a new file; the confirmation above is the only difference
					// between the two branches.
					connectionPointsService.exportConnectionPointsToArchive (null, null, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
				else
				{
					connectionPointsService.exportConnectionPointsToArchive (null, null, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
			}
			else if (answeredNo(inBuffer))
			{
				// No name or version is passed for a directory target, in any of the three modes.
				File dir = InteractiveUtilities.getDirectory();
				// An existing directory needs a yes to go on. The answers are handled the same way
				// as for an existing archive: no gives false, anything unrecognised gives true.
				if (dir.exists())
				{
					System.out.println ("\nDir " + dir.getAbsolutePath() + " already exists. "+
							"Do you want to continue?" +
							" Answer y/n: ");

					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;
					}
					else if (!answeredYes(inBuffer))
					{
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;		
					}

					// Null stream version id and null node version id, as in the archive branch.
					connectionPointsService.exportConnectionPointsToDirectory (null, null, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");

				}
				else
				{
					connectionPointsService.exportConnectionPointsToDirectory (null, null, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");
				}
			}
			else
			{
				System.out.println ("Invalid option :" + inBuffer);
				try
				{
					in.readLine(); // to clear console window
				}
				catch (IOException ignored)
				{
				}
				return true;
			}

			// Reached only after one of the four successful export calls; waits for one more line
			// before returning true.
			inBuffer = in.readLine(); // to clear console window
			return true;
		}
		catch (PackageException e)
		{
			// PackageException and ToolException, from the helpers or the export call, are printed
			// through their toString and end the action with false.
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (ToolException e)
		{
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (IOException e)
		{
			// A failure of readLine itself; the pause inside this handler may fail again, which is
			// swallowed.
			System.out.println ("Error occured when reading input. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (NumberFormatException e)
		{
			// Reports a NumberFormatException raised anywhere in the try block as an invalid
			// number and returns false.
			System.out.println ("Invalid number. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}

	}
	
	/**
	 * Executes the interactive action from the list of streams.
	 * 
	 * @return true if the tool should continue running, false otherwise
	 */
	public boolean exportFromStream ()
	{
		BufferedReader in = Console.reader();
		String inBuffer;

		try
		{
			// Title and rows are fetched once and printed as given. The user reads the stream id
			// from this listing.
			String title = browser.getTitle();
			List<String> lines = browser.getData();

			// An empty listing is not an error: after a pause the method returns true so the tool
			// keeps running.
			if (lines.isEmpty())
			{
				System.out.println ("There are no streams available.");
				in.readLine(); // to clear console window
				return true;
			}

			System.out.println (title);
			for (String line: lines)
			{
				System.out.println (line);
			}
			
			System.out.println ("\nGive stream ID: ");
			inBuffer = in.readLine();
			// Integer.parseInt throws NumberFormatException for blank or non-numeric text such as
			// "abc" or " 5". The catch at the end prints it and returns false.
			int streamID = Integer.parseInt(inBuffer);
			
			System.out.println ("");
			System.out.println ("Give stream version: ");
			inBuffer = in.readLine();
			// The version must also be a plain integer; it is checked against the store only in
			// the lookup below.
			int streamVersion = Integer.parseInt(inBuffer);
			
			System.out.println ("");
			
			//Check that stream and version exists
			StreamVersionDto stream = streamService.getStreamVersion(new StreamId(streamID), streamVersion);
			// A null result means the id and version pair does not exist. For example, id 7 with
			// version 3 missing prints "No stream found with id 7 and version 3" and returns
			// false.
			if (stream == null)
			{
				System.out.println ("\nNo stream found with id " + streamID + " and version " + streamVersion);
				inBuffer = in.readLine();
				return false;
			}
			// The typed version number is shown back to the user; the export below uses the DTO's
			// own id, not this number.
			int version = streamVersion;
			
			System.out.println ("Given version: " + version);
			System.out.println ("");

			
			System.out.println ("\nDo you want the Connection Points to be exported to archive? " +
			"y=archive n=directory :");	
			inBuffer = in.readLine();
	
			if (answeredYes(inBuffer))
			{		
				File file = InteractiveUtilities.getArchiveFile(null, null);
				if (file.exists())
				{
					System.out.println ("\nFile " + file.getAbsolutePath() + " already exists. "+
					"Do you want to replace it?" +
					" Answer y/n: ");

					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;	
					}
					else if (!answeredYes(inBuffer))
					{
				
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;
					}
	
					// The stream version id comes from the looked-up DTO, so it is the stored id
					// rather than anything typed. The node version slot is null.
					connectionPointsService.exportConnectionPointsToArchive (stream.getStreamVersionId().getValue (), null, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
				else
				{
					// Same call without the overwrite question, because the archive file does not
					// yet exist.
					connectionPointsService.exportConnectionPointsToArchive (stream.getStreamVersionId().getValue (), null, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
			}
			else if (answeredNo(inBuffer))
			{
				File dir = InteractiveUtilities.getDirectory();
				if (dir.exists())
				{
					System.out.println ("\nDir " + dir.getAbsolutePath() + " already exists. "+
									"Do you want to continue?" +
									" Answer y/n: ");

					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;
					}
					else if (!answeredYes(inBuffer))
					{
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;		
					}

					// Directory export scoped to the same stream version id; null node version id.
					connectionPointsService.exportConnectionPointsToDirectory (stream.getStreamVersionId().getValue (), null, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");
				}
				else
				{
					connectionPointsService.exportConnectionPointsToDirectory (stream.getStreamVersionId().getValue (), null, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");
				}
			}
			else
			{
				System.out.println ("Invalid option :" + inBuffer);
				try
				{
					in.readLine(); // to clear console window
				}
				catch (IOException ignored)
				{
				}
				return true;	
			}

			// Common end of the four successful export branches; one pause, then true.
			inBuffer = in.readLine(); // to clear console window
			return true;
		}
		catch (PackageException e)
		{
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (ToolException e)
		{
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (IOException e)
		{
			System.out.println ("Error occured when reading input. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (NumberFormatException e)
		{
			System.out.println ("Invalid number. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (DBException e)
		{
			// DBException is caught only in the stream and node modes, since only they query
			// StreamService. Like the other failures it prints and returns false.
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}

	}

		
	/**
	 * Executes the interactive action.
	 * 
	 * @return true if the tool should continue running, false otherwise
	 */
	public boolean executeFromNode ()
	{
		BufferedReader in = Console.reader();
		String inBuffer;

		try
		{
			String title = browser.getTitle();
			List<String> lines = browser.getData();
			
			if (lines.isEmpty())
			{
				System.out.println ("There are no streams available.");
				in.readLine(); // to clear console window
				return true;
			}
			

			System.out.println (title);
			for (String line: lines)
			{
				System.out.println (line);
			}
			
			System.out.println ("\nGive stream ID: ");
			inBuffer = in.readLine();
			int streamID = Integer.parseInt(inBuffer);
			
			System.out.println ("");
			System.out.println ("Give stream version: ");
			inBuffer = in.readLine();
			int streamVersion = Integer.parseInt(inBuffer);
			
			System.out.println ("");
			//Check that stream and version exists
			StreamVersionDto stream = streamService.getStreamVersion(new StreamId(streamID), streamVersion);
			if (stream == null)
			{
				System.out.println ("\nNo stream found with id " + streamID + " and version " + streamVersion);
				inBuffer = in.readLine();
				return false;
			}
			int version = streamVersion;
			// The stream name, together with the version number, is what selects the node browser
			// below; the numeric stream id is not passed on.
			String streamName = stream.getName();
			System.out.println ("Given version: " + version);
			System.out.println ("");
			
			
			// The node listing is scoped to the chosen stream's name and the typed version.
			ConciseNodeBrowser nodeBrowser = browser.getMultineNodeBrowser(streamName, version);
			String nodeTitle = nodeBrowser.getTitle();
			List<String> nodeLines = nodeBrowser.getData();
			
			// A stream version with no nodes listed ends with true after a pause, the same as an
			// empty stream list.
			if (nodeLines.isEmpty())
			{
				System.out.println ("There are no multine nodes available.");
				inBuffer = in.readLine(); // to clear console window
				return true;
			}

			System.out.println (nodeTitle);
			for (String line: nodeLines)
			{
				System.out.println (line);
			}
			
			System.out.println ("\nGive node ID: ");
			inBuffer = in.readLine();
			// Parsed like the stream id, so non-numeric text ends in the NumberFormatException
			// handler.
			int nodeID = Integer.parseInt(inBuffer);
			
			System.out.println ("");
			// A null name means the typed number matches no listed node, for example 9 when only
			// five rows were shown. That case prints a message and returns false.
			String nodeName = nodeBrowser.getNodeName(nodeID);
			if (nodeName == null)
			{
				System.out.println ("Invalid node id: " + nodeID);
				inBuffer = in.readLine(); // to clear console window
				return false;
			}
			// The node version id is looked up by the node name, not by the typed number. A null
			// id is turned into a ToolException that carries the stream name, version and node
			// name, and the ToolException catch below prints it and returns false.
			Long nodeVersionId = nodeBrowser.getNodeVersionId(nodeName);
			if (nodeVersionId == null)
			{
				throw new ToolException (new ELMessage ("SYSTEMTOOLS58040", streamName, streamVersion, nodeName));
			}
			
			System.out.println ("\nDo you want the Connection Points to be exported to archive? " +
			"y=archive n=directory :");	
			inBuffer = in.readLine();
	
			if (answeredYes(inBuffer))
			{		
				File file = InteractiveUtilities.getArchiveFile(null, null);
				if (file.exists())
				{
					System.out.println ("\nFile " + file.getAbsolutePath() + " already exists. "+
					"Do you want to replace it?" +
					" Answer y/n: ");

					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;	
					}
					else if (!answeredYes(inBuffer))
					{
				
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;
					}
	
					// Only the node version id is passed here; the stream version slot is null
					// even though a stream version was chosen.
					connectionPointsService.exportConnectionPointsToArchive (null, nodeVersionId, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
				else
				{
					connectionPointsService.exportConnectionPointsToArchive (null, nodeVersionId, file);
					System.out.println ("\nConnection Points exported successfully to archive '" + file.getPath() + "'");
				}
			}
			else if (answeredNo(inBuffer))
			{
				File dir = InteractiveUtilities.getDirectory();
				if (dir.exists())
				{
					System.out.println ("\nDir " + dir.getAbsolutePath() + " already exists. "+
									"Do you want to continue?" +
									" Answer y/n: ");

					inBuffer = in.readLine();
					if (answeredNo(inBuffer))
					{
						System.out.println ("Export connection points failed.");
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return false;
					}
					else if (!answeredYes(inBuffer))
					{
						System.out.println ("Invalid option :" + inBuffer);
						try
						{
							in.readLine(); // to clear console window
						}
						catch (IOException ignored)
						{
						}
						return true;		
					}

					// Directory export limited to the chosen node version, stream version slot
					// null.
					connectionPointsService.exportConnectionPointsToDirectory (null, nodeVersionId, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");
				}
				else
				{
					connectionPointsService.exportConnectionPointsToDirectory (null, nodeVersionId, dir);
					System.out.println ("\nConnection Points exported successfully to directory '" + dir.getPath() + "'");
				}
			}
			else
			{
				System.out.println ("Invalid option :" + inBuffer);
				try
				{
					in.readLine(); // to clear console window
				}
				catch (IOException ignored)
				{
				}
				return true;	
			}

			// Reached after any of the four successful node exports; pauses, then true.
			inBuffer = in.readLine(); // to clear console window
			return true;
		}
		catch (PackageException e)
		{
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (ToolException e)
		{
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (IOException e)
		{
			System.out.println ("Error occured when reading input. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (NumberFormatException e)
		{
			System.out.println ("Invalid number. " + e.getMessage());
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		catch (DBException e)
		{
			// Covers database failures from the stream lookup and from the node browser calls in
			// this mode.
			System.out.println (e);
			try
			{
				inBuffer = in.readLine(); // to clear console window
			}
			catch (IOException ignored)
			{
			}
			return false;
		}

	}
	
	/**
	 * Matches "y" or "yes" in any letter case. Surrounding spaces or other words, such as " y" or
	 * "yep", match neither this nor answeredNo.
	 */
	private boolean answeredYes(String inBuffer)
	{
		return (inBuffer.equalsIgnoreCase ("yes") || inBuffer.equalsIgnoreCase ("y"));
	}
	
	/**
	 * Counterpart of answeredYes for "n" and "no". Text that is neither makes the callers report
	 * an invalid option.
	 */
	private boolean answeredNo(String inBuffer)
	{
		return (inBuffer.equalsIgnoreCase ("no") || inBuffer.equalsIgnoreCase ("n"));
	}
	
	


	/*
	 * (non-Javadoc)
	 * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#getUsage()
	 */
	public String getUsage ()
	{
		// Menu label for this action; it is the same for all three export types.
		return "Export Connection Points";
	}
}
