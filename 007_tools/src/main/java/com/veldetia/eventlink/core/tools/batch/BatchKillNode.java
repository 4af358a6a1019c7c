/*
 * Turns a killnode command line into a kill order for one node of one stream. parse takes the
 * stream by name or by id, exactly one of them, plus the node id. execute then resolves a name to
 * a StreamId through StreamService and passes stream and node to StreamOrders.killNode. parse must
 * run before execute and getUsage, since it sets the fields and the parser.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;

import java.util.List;

public class BatchKillNode  implements BatchAction
{
	   // Values from command line
	   private String  streamName;
	   /**
	    * Set by parse from -i, or by execute from the name lookup; when -n was given it stays null
	    * until execute runs.
	    */
	   private StreamId streamID;
	   private int nodeID;
	   
	   
	   private ArgumentParser  parser;
	   private StreamOrders streamOrderService;
	   private StreamService streamService;



	   public BatchKillNode(StreamService streamService, StreamOrders streamOrderService)
	   {
		   this.streamService = streamService;
		   this.streamOrderService = streamOrderService;
	   }
	
	   public void parse(
	      String[]  args)
	      throws InitException
	   {

			StringArgument  command     = new StringArgument("-c",    "killnode");
			StringArgument  name        = new StringArgument("-n",    "Name of the stream");
			NumberArgument  id          = new NumberArgument("-i",    "Stream id");
			NumberArgument  nodeId      = new NumberArgument("-o",    "Node id");
			BooleanArgument help        = new BooleanArgument("-h",    "Describe command line args");
			
			command.setOptFlag("--command");
			name.setOptFlag("--name");
			id.setOptFlag("--id");
			nodeId.setOptFlag("--node");
			help.setOptFlag("--help");
			
	      try
	      {
	         // Created before parsing, so getUsage still has a parser after parse throws, for
	         // example on -h; before parse runs the field is null.
	         parser = new ArgumentParser();
	         parser.addArgument(command);
	         parser.addArgument(name);
	         parser.addArgument(id);
	         parser.addArgument(nodeId);
	         parser.addArgument(help);
	         
	         List<String>  extra  = parser.parse(args);

	         // Verify arguments
	         if (!extra.isEmpty() || help.getValue())
	            throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
	         
	      
	         String ret = name.getValue();

	         // Get stream Id
	         if (ret != null)
	         	streamName = ret;
	         
	         // Example: "-n feed" keeps the name for execute to look up, "-i 7" builds StreamId(7)
	         // now, and giving both or neither raises an InitException.
	         if (id.getValue() == null) {
				if (streamName == null)
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
			} else {
				if (streamName != null)
					throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
	         
				streamID = new StreamId(id.getValue().longValue());
			}
			
			// Get node Id
			if (nodeId.getValue() == null)
				throw new InitException(new ELMessage("SYSTEMTOOLS53004"));
			
			// The node id is required and is narrowed with intValue, while the stream id keeps its
			// long value.
			nodeID = nodeId.getValue().intValue();
	        
	      }
	      catch (IllegalArgumentException  e)
	      {
	         // Any IllegalArgumentException from parsing or reading values is rethrown as an
	         // InitException carrying its message.
	         throw new InitException(new ELMessage("SYSTEMTOOLS53020", 
	                                                 e.getMessage()));
	      }
	   }
 

	   /**
	    * Executes the batch kill node action
	    * @return True if the orders were issued successfully, false if not.
	    */
	   public boolean execute()
	   {
	      
	      try
	      {

	         // Get stream ID
	         
	     		if (streamName != null) {				

					// This runs only when a name was given: the lookup replaces streamID, and a
					// null result stops before any order is sent.
					streamID = streamService.getStream(streamName);
					if (streamID == null) {
						System.out.println("No stream with name '" + streamName + "' found.");
						return false;
					}
					
				}

	         // Issue the order
	         streamOrderService.killNode(streamID, nodeID);
		
	         return true;
	      }
	      catch (ToolException e)
	      {
	         // A ToolException from the lookup or the order is printed and reported as false
	         // rather than thrown.
	         System.out.println(e);
	         return false;
	      }
	   }
	   

	   public String getUsage()
	   {
	      return parser.getUsage();
	   }

	

}
