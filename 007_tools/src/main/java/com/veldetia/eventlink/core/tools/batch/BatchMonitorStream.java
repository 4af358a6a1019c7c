/*
 * Prints the node listing of one stream, named on the command line either by -n or by -i. parse
 * checks that exactly one of the two was given and keeps the name or builds a StreamId. execute
 * resolves a name through StreamService, gets a NodeBrowser from StreamBrowser for that id, and
 * prints its title and lines. parse must precede execute and getUsage, which rely on the fields
 * and the parser it sets.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;

import java.util.List;

public class BatchMonitorStream implements BatchAction
{

   // Values from command line
   private StreamId streamID;
   /**
    * Non-null only when -n was given; execute then looks up streamID from it.
    */
   private String  streamName; 
   private ArgumentParser  parser;
   private StreamBrowser streamBrowser;
   private StreamService streamService;


   /** Class constructors */
   public BatchMonitorStream(StreamBrowser streamBrowser, StreamService streamService)
   {
	   this.streamBrowser = streamBrowser;
	   this.streamService = streamService;
   }
   
   /**
    * Parses the command line parameters given from the user
    * @param args Command line parameters
    * @throws InitException If parsing fails.
    */
   public void parse(
      String[]  args)
      throws InitException
   {

      StringArgument  command     = new StringArgument("-c",   "monitorstream");
      StringArgument  name        = new StringArgument("-n",   "Stream name");
      NumberArgument  id          = new NumberArgument("-i",   "Stream id");
      BooleanArgument help        = new BooleanArgument("-h",   "Describe command line args");
      
	  command.setOptFlag("--command");
	  name.setOptFlag("--name");
	  id.setOptFlag("--id");
	  help.setOptFlag("--help");
      
      try     
      {
    	  
         // The parser is assigned before parsing so getUsage works even after a failed parse, for
         // example on -h.
         parser = new ArgumentParser();
         parser.addArgument(command);
         parser.addArgument(name);
         parser.addArgument(id);
         parser.addArgument(help);
         
         List<String>  extra  = parser.parse(args);

         // Verify arguments
         if (!extra.isEmpty() || help.getValue())
            throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
   
         String ret = name.getValue();

         // Get stream Id
         if (ret != null)
         	streamName = ret;
					
		 // Example: "-n feed" sets streamName and leaves streamID for execute, "-i 12" builds
		 // StreamId(12), and "-n feed -i 12" or no stream at all raises an InitException.
		 if (id.getValue() == null) {
			if (streamName == null)
				throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
		 } else {
			if (streamName != null)
				throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
     
			streamID = new StreamId(id.getValue().longValue());
		 }

      }
      catch (IllegalArgumentException  e)
      {
         // Any IllegalArgumentException raised while parsing or reading values is rethrown as an
         // InitException carrying its message.
         throw new InitException(new ELMessage("SYSTEMTOOLS53020", 
                                                 e.getMessage()));
      }
   }
   
   /**
    * Executes the batch monitor stream action
    * @return True if the data was printed successfully, false if not.
    */
   public boolean execute()
   {
	   try
	   {
			// Get streamID
		   if (streamName != null) {				
				// The lookup replaces streamID; a null result means no such stream, which prints a
				// notice and fails without browsing.
				streamID = streamService.getStream(streamName);
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}

	      
	      /* Create node browser and get data */
	      NodeBrowser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
		  // The title is read before the data but printed only if there is at least one node.
		  String title = nodeBrowser.getTitle();
		  List<String> data = nodeBrowser.getData();
		  
          if (data.isEmpty())
          {
              // A stream without nodes is not a failure: its id is reported and true returned, so
              // only a ToolException makes execute return false.
              System.out.println("Stream with ID " + streamID.getValue() + " has no nodes.");
              return true;
          }
          
          /* Print the title and the rest */
          System.out.println(title);
          for (String line : data)
          {
              System.out.println(line);
          }
          return true;
         	   
	   }
	   catch (ToolException e)
	   {
		   System.out.println(e);
		   return false;

	   }

      
   }

   
   public String getUsage()
   {
      return parser.getUsage();
   }

   
   
}
