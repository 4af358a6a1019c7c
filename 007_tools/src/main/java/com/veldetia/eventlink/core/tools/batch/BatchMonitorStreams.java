package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

/**
 * Batch command that lists every stream, with no options beyond command and help.
 */
public class BatchMonitorStreams implements BatchAction
{

   // For parsing the arguments
   private ArgumentParser  parser;
   /**
    * The injected browser supplies both the title and the stream rows.
    */
   private StreamBrowser browser;

   public BatchMonitorStreams(StreamBrowser browser)
   {
   	this.browser = browser;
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
      StringArgument    command         = new StringArgument("-c",   "monitorstreams");
      // No long "--" flags are registered, so only the short forms are accepted.
      BooleanArgument   help            = new BooleanArgument("-h",   "Describe command line args");

	  /* Create the parser and arguments */
	  parser = new ArgumentParser();
	  parser.addArgument(command);
	  parser.addArgument(help);
	 
	  // This call sits outside any try, so an IllegalArgumentException from the parser propagates
	  // unwrapped.
	  List<String>  extra  = parser.parse(args);

	  // Verify parsing
	  if (!extra.isEmpty() || help.getValue())
	  throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
   }
   
   /**
    * Executes the batch monitor streams action
    * @return True if the data was printed successfully, false if not.
    */
   public boolean execute()
   {
      try
      {
    	  /* Print the title and browse the data and print the rest */
    	  String title = browser.getTitle();
    	  List<String> data = browser.getData();
          // Having no streams is not an error: a notice is printed instead of the title, and true
          // is returned.
          if (data.isEmpty())
          {
              System.out.println("There are no streams available.");
              return true;
          }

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


   /**
    * Depends on parse() having created the parser.
    */
   public String getUsage()
   {
      return parser.getUsage();
   }

   
}
