/*
 * Turns a restartnode command line into a restart order for one node of one stream. parse requires
 * the stream (by -n or by -i, not both), a node id and a type, and normalises the type. execute
 * resolves a stream name to a StreamId through StreamService and passes stream, node and type to
 * StreamOrders.restartNode. parse must run before execute and getUsage.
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

public class BatchRestartNode  implements BatchAction
{
   // Values from command line
   private StreamId streamID;
   /**
    * Set only from -n; when set, execute replaces streamID with the id found for this name.
    */
   private String streamName;
   private int nodeID;
   /**
    * After a successful parse this holds one of "END", "ABORT" or "FLUSH", in upper case whatever
    * case was typed.
    */
   private String type;
   private ArgumentParser  parser;
   private StreamOrders streamOrderService;
   private StreamService streamService;


   public BatchRestartNode(StreamService streamService, StreamOrders streamOrderService)
   {
	   this.streamService = streamService;
	   this.streamOrderService = streamOrderService;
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
      StringArgument command         = new StringArgument("-c",   "restartnode");
      StringArgument streamname      = new StringArgument("-n", "Name of the stream");
      NumberArgument streamid        = new NumberArgument("-i", "Stream id");
      NumberArgument nodeid          = new NumberArgument("-o", "Node id");
      StringArgument actiontype      = new StringArgument("-t",   "Type of stop");
      BooleanArgument help           = new BooleanArgument("-h", "Describe command line args");

	  command.setOptFlag("--command");
	  streamname.setOptFlag("--name");
	  streamid.setOptFlag("--id");
	  nodeid.setOptFlag("--node");
	  actiontype.setOptFlag("--type");
	  help.setOptFlag("--help");

      try
      {
    	  // Built before parsing so that getUsage has a parser even if parse throws right after,
    	  // for example on -h.
    	  parser = new ArgumentParser();
          parser.addArgument(command);
          parser.addArgument(streamname);
          parser.addArgument(streamid);
          parser.addArgument(nodeid);
          parser.addArgument(actiontype);
          parser.addArgument(help);

          
          List<String> extra = parser.parse(args);
          
         // Verify arguments
         if (!extra.isEmpty() || help.getValue())
            throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
         

         String ret = streamname.getValue();
         
         // Get stream id
         if (ret != null)
        	 streamName = ret;
               
         // Exactly one of name and id is accepted: "-n feed" defers the lookup to execute, "-i 12"
         // gives StreamId(12) now, and both or neither raises an InitException.
         if (streamid.getValue() == null) {
        	 if (streamName == null) {
        		 throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
        	 }
         } else {
        	 if (streamName != null) {
        		 throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
        	 }
			streamID = new StreamId(streamid.getValue().longValue());
         }

         // Get node id
         if (nodeid.getValue() == null)
            throw new InitException(new ELMessage("SYSTEMTOOLS53004"));
         
         // The node id is mandatory and is narrowed with intValue, while the stream id keeps its
         // long value.
         nodeID = nodeid.getValue().intValue();

         // Get type of stop
         ret = actiontype.getValue();
         
         if (ret == null)
        	 throw new InitException(new ELMessage("SYSTEMTOOLS53002"));
         
         // Matching ignores case, so "flush" or "Flush" become "FLUSH". A missing type raises an
         // InitException, and so does any other word such as "stop", the latter carrying the word
         // given.
         if (ret.equalsIgnoreCase("END"))
            type = "END";
         
         else if (ret.equalsIgnoreCase("ABORT"))
            type = "ABORT";
         
         else if (ret.equalsIgnoreCase("FLUSH"))
            type = "FLUSH";
         
         else
            throw new InitException(new ELMessage("SYSTEMTOOLS53003", ret));


      }
      catch (IllegalArgumentException e)
      {
         // Any IllegalArgumentException from parsing or reading values becomes an InitException
         // carrying its message.
         throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
      }
   }
   


   /**
    * Executes the batch restart node action
    * @return True if the orders were issued successfully, false if not.
    */
    public boolean execute()
   {

      try
      {  
         // Get stream id
    	  if (streamName != null) {		
				streamID = streamService.getStream(streamName);
				// A name with no matching stream prints a notice and returns false before any
				// order is sent.
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}
   		
         // Issue the order
         streamOrderService.restartNode(streamID, nodeID, type);
      
         return true;
      }
      catch (ToolException e)
      {
         // A ToolException from the lookup or the order is printed and reported as false rather
         // than thrown.
         System.out.println(e);
         return false;
      }
   }
   
   
   public String getUsage()
   {
      return parser.getUsage();
   }

   
}
