package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.maintenance.PackageBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

/**
 * Batch command that prints the package list, with no options beyond command and help.
 */
public class BatchPackageBrowser implements BatchAction
{
   // For parsing the arguments
   private ArgumentParser  parser;

   
   /**
    * Parses the command line parameters given from the user
    * @param args Command line parameters
    * @throws InitException If parsing fails.
    */
   public void parse(
      String[]  args)
      throws InitException
   {
      StringArgument    command         = new StringArgument("-c",   "browsepackages");
      BooleanArgument   help            = new BooleanArgument("-h",   "Describe command line args");

      /* Create the parser and arguments */
      parser = new ArgumentParser();
      parser.addArgument(command);
      parser.addArgument(help);
     
      // Not wrapped in a try, so an IllegalArgumentException from the parser escapes as is.
      List<String>  extra  = parser.parse(args);

      // Verify parsing
      if (!extra.isEmpty() || help.getValue())
      throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
   }

   
   
   /**
    * Executes the batch browse packages command
    * @return False if browsing the packages fails, true if not
    */
   public boolean execute()
   {
       try
       {
           // A new browser is built on every run rather than being injected like the other
           // browsers.
           PackageBrowser packageBrowser = new PackageBrowser(1);
           String title = packageBrowser.getTitle();
           // The title is printed before the data is read, so it still appears when getData() then
           // fails.
           System.out.println(title);
           List<String> data = packageBrowser.getData();
           // Unlike the monitor commands, an empty list gets no notice; only the title is printed.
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
