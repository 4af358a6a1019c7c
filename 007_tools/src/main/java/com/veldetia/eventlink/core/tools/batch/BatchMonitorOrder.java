/*
 * Prints the phase listing of one order given by -i. parse stores the order id, and execute asks
 * OrderBrowser for a PhaseBrowser of that OrderId, then prints its title followed by one line per
 * data entry. parse must run first, because it creates the parser that getUsage reads and sets the
 * order id.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.management.PhaseBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.OrderId;

import java.util.List;

public class BatchMonitorOrder implements BatchAction
{

   // Values from command line
   private int orderID;
   /**
    * Supplied by the constructor and used only in execute, to obtain the per-order PhaseBrowser.
    */
   private OrderBrowser orderBrowser;

   private ArgumentParser  parser;





   // Public methods


   public BatchMonitorOrder(OrderBrowser orderBrowser)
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
      StringArgument  command     = new StringArgument("-c",    "monitororder");
      NumberArgument  id          = new NumberArgument("-i",    "Order id");
      BooleanArgument help        = new BooleanArgument("-h",    "Describe command line args");

	  command.setOptFlag("--command");
	  id.setOptFlag("--id");
	  help.setOptFlag("--help");
	  
      try
      {
         // Built before parsing so that getUsage has a parser even when parse then throws, such as
         // on -h.
         parser = new ArgumentParser();
         parser.addArgument(command);
         parser.addArgument(id);
         parser.addArgument(help);
         
         List<String>  extra  = parser.parse(args);

         // Verify arguments
         if (!extra.isEmpty() || help.getValue())
            throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
         
         // Order id
         if (id.getValue() == null)
        	throw new InitException(new ELMessage("SYSTEMTOOLS53005"));

			// The id is required, and the Number is narrowed with intValue before execute wraps it
			// in an OrderId.
			orderID = id.getValue().intValue();

      }
      catch (IllegalArgumentException  e)
      {
         // Any IllegalArgumentException from parsing or reading values becomes an InitException
         // carrying its message.
         throw new InitException(new ELMessage("SYSTEMTOOLS53020", 
                                                 e.getMessage()));
      }
   }



   /**
    * Executes the batch monitor order action
    * @return True if the data was printed successfully, false if not.
    */
   public boolean execute()
   {
	   PhaseBrowser phaseBrowser = orderBrowser.getPhaseBrowser(new OrderId(orderID));
      try
      {
    	  /* Print the title and browse the data and print the rest */
    	  String title = phaseBrowser.getTitle();
    	  List<String> data = phaseBrowser.getData();
          // An empty listing counts as success: the note is printed in place of the title and true
          // is returned, so only a ToolException yields false.
          if (data.isEmpty())
          {
              System.out.println("There are no orders.");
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
   

   public String getUsage()
   {
      return parser.getUsage();
   }

   
}
