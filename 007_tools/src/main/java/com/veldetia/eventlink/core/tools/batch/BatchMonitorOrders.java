package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.List;

/**
 * Batch command that lists all orders, taking no options beyond command and help.
 */
public class BatchMonitorOrders implements BatchAction
{
   private ArgumentParser  parser;
   private OrderBrowser orderBrowser;

	public BatchMonitorOrders(OrderBrowser orderBrowser)
	{
    	this.orderBrowser = orderBrowser;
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
      StringArgument    command         = new StringArgument("-c",   "monitororders");
      // This parser does not register long "--" flags, unlike the single-item commands.
      BooleanArgument   help            = new BooleanArgument("-h",   "Describe command line args");

	 /* Create the parser and arguments */
	 parser = new ArgumentParser();
	 parser.addArgument(command);
	 parser.addArgument(help);

    try
    {
		 // Any leftover token makes the command fail with the usage message, so stray arguments
		 // are not ignored.
		 List<String>  extra  = parser.parse(args);
		 
		// Verify arguments
		 if (!extra.isEmpty() || help.getValue())
		      throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

	}
    catch (IllegalArgumentException  e)
    {
       // Parse errors here reuse 53022 with the exception text, where other commands use 53020.
       throw new InitException(new ELMessage("SYSTEMTOOLS53022", e.toString()));
    }
   }
   



   /**
    * Executes the batch monitor orders action
    * @return True if the data was printed successfully, false if not.
    */
   public boolean execute()
   {
	  
       try
       {
    	   /* Browse the data, then print the title generated for it and the rest */
    	   List<String> data = orderBrowser.getData();
           // An empty list is a normal result: the command prints a notice and still returns true.
           if (data.isEmpty())
           {
               System.out.println("There are no orders.");
               return true;
           }

           System.out.println(orderBrowser.generateTitle());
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
