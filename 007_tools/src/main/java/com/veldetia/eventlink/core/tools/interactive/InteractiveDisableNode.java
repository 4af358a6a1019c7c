/*
 * Sends a stop order to one node of a stream, chosen through console prompts. The stream browser
 * lists streams, and the chosen stream ID gives a node browser that lists that stream's nodes. The
 * chosen node ID and stop type are then passed to StreamOrders.disableNode. Empty listings,
 * unknown stop types and parse or tool errors end the action early with a message and a pause for
 * Enter.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.StreamId;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public class InteractiveDisableNode implements InteractiveAction
{
  /**
   * Menu text appended to the stop-type prompt; the numbers shown must match the choices checked
   * after the prompt.
   */
  private static final String types = "\n1 END\n2 ABORT\n3 FLUSH";

  private StreamBrowser streamBrowser;
  private StreamOrders streamOrderService;

  public InteractiveDisableNode(StreamBrowser browser, StreamOrders streamOrderService) {
    this.streamBrowser = browser;
    this.streamOrderService = streamOrderService;
  }

  public boolean execute()
  {
    BufferedReader in = Console.reader();
    StreamId streamID = null;
    int nodeID;
    String type, inBuffer;
    List<String> lines;
    String title;
    try {
      title = streamBrowser.getTitle();
      lines = streamBrowser.getData();
      
      // Having no streams is not treated as an error: the action returns true after a pause.
      if(lines.isEmpty())
      {
        System.out.println("There are no streams available.");
        in.readLine();
        return true;
      }
      
      System.out.println(title);
      for(String line: lines)
        System.out.println(line);
      System.out.println("\nGive stream ID: ");
      inBuffer = in.readLine();
      // A non-numeric ID throws NumberFormatException, which is handled at the end with a false
      // result.
      streamID = new StreamId(Integer.parseInt(inBuffer));

      // read node IDs
      Browser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
      title = nodeBrowser.getTitle();
      lines = nodeBrowser.getData();
      // Unlike an empty stream list, a stream without nodes returns false.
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
      
      System.out.println("Give type of stop:" + types);
      inBuffer = in.readLine();

      // Input must be exactly 1, 2 or 3; for example '1' maps to END, while ' 1' or 'END' is
      // rejected as an invalid type.
      if(inBuffer.equals("1")) type = "END";
      else if(inBuffer.equals("2")) type = "ABORT";
      else if(inBuffer.equals("3")) type = "FLUSH";
      else 
      {
        System.out.println("invalid type " + inBuffer);
        inBuffer = in.readLine();
        return false;
      }
      // The node ID is passed on as typed; it is not checked against the listed nodes here.
      this.streamOrderService.disableNode(streamID, nodeID, type);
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
      // ToolException, IOException and NumberFormatException each print a message, pause, and
      // return false.
      System.out.println("Invalid number. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }
    return true;
  }

  public String getUsage()
  {
    return "";
  }
}
