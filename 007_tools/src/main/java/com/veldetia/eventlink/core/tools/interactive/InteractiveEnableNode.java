/*
 * Re-enables a node of a stream through console prompts. It lists streams, then lists the nodes of
 * the chosen stream through a NodeBrowser, and reads a node ID. The node's state decides whether
 * to ask about discarding the next input file. StreamOrders.enableNode is called first with its
 * third argument false; if that reports failure and the user agrees to start the stream, it is
 * called again with that argument true. execute returns the final enableNode outcome, or false on
 * any error.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.NodeState;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public class InteractiveEnableNode implements InteractiveAction
{

  private StreamBrowser streamBrowser;
  private StreamOrders streamOrderService;

  public InteractiveEnableNode(StreamBrowser browser, StreamOrders streamOrderService) {
    this.streamBrowser = browser;
    this.streamOrderService = streamOrderService;
  }

  public boolean execute()
  {
    BufferedReader in = Console.reader();
    int nodeID;
    String inBuffer;
    // Stays false unless the node is FAILED and the user confirms; the same value goes to both
    // enableNode calls.
    boolean discardNext;
    List<String> lines;
    String title;
    try {
      title = streamBrowser.getTitle();
      lines = streamBrowser.getData();
      
      if(lines.isEmpty())
      {
        System.out.println("There are no streams available.");
        in.readLine();
        // An empty stream list ends the action with true, while an empty node list ends it with
        // false.
        return true;
      }
      System.out.println(title);
      for(String line: lines)
        System.out.println(line);
      
      System.out.println("\nGive stream ID: ");
      inBuffer = in.readLine();
      StreamId streamID = new StreamId(Integer.parseInt(inBuffer));

      // read node IDs
      NodeBrowser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
      title = nodeBrowser.getTitle();
      lines = nodeBrowser.getData();
      if(lines.isEmpty())
      {
        System.out.println("\nNo nodes found with stream id " + streamID);
        inBuffer = in.readLine();
        return false;
      }

      System.out.println(title);
      for(String line: lines)
        System.out.println(line);

      
      System.out.println("\nGive node ID: ");
      inBuffer = in.readLine();
      nodeID = Integer.parseInt(inBuffer);

      // if the node has failed, ask whether the next input file should be discarded
      discardNext = false;
      NodeState status = nodeBrowser.getNodeStatus(new NodeId(nodeID));
      // A node with no status ends the action with false, without any message or pause.
      if(status == null)
        return false;
      
      // Only the FAILED state triggers the discard question; for any other state the next input
      // file is not discarded.
      if(nodeBrowser.getNodeStatus(new NodeId(nodeID)).equals(NodeState.FAILED))
      {
        System.out.println("\nStatus of node " + nodeID + " is FAILED, do you want to discard the next input file?" + " Answer y/n: ");
        inBuffer = in.readLine();

        if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y"))
        {
          discardNext = true;
        }
      }
      
      // enable the node; on failure offer to start the stream as well
      boolean success = this.streamOrderService.enableNode(streamID, nodeID, false, discardNext);

      // A successful first attempt returns at once; only a failure leads to the question about
      // starting the stream.
      if(success) return true;

      System.out.println("Starting the stream failed, do you want to start the stream? Answer y/n: ");
      inBuffer = in.readLine();

      // Any answer other than y or yes keeps the failed result, so the method returns false.
      if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y"))
      {
        success = this.streamOrderService.enableNode(streamID, nodeID, true, discardNext);
      }

      return success;
    } 
    catch (ToolException e) {
      System.out.println(e);
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    } 
    catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    } 
    catch (NumberFormatException e) {
      System.out.println("Invalid number. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    } catch (Exception e)
    {
      // Any other exception is reported by its message alone, then false is returned after a
      // pause.
      System.out.println(e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }
  }

  public String getUsage()
  {
    return "";
  }
}
