/*
 * Walks a console user through killing one stream processing node. It prints the stream list from
 * the StreamBrowser and reads a stream id, then prints that stream's nodes from its node browser,
 * reads a node id and passes both ids to StreamOrders.killNode. An empty stream list is not an
 * error and returns true, while an empty node list returns false. Read errors, non-numeric ids and
 * a ToolException each print a message, wait for one line and return false.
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

/**
 * Kill stream processing node interactive tool. The tool asks for stream id
 * and node id.
 * 
 */
public class InteractiveKillNode implements InteractiveAction {
  /**
   * Supplies both the stream list and, for a chosen stream, the node browser.
   */
  private StreamBrowser browser;
  private StreamOrders streamOrderService;

  /**
   * @param browser
   *          a stream browser
   * @param streamOrderService
   *          a stream orders service
   */
  public InteractiveKillNode(StreamBrowser browser, StreamOrders streamOrderService) {
    this.browser = browser;
    this.streamOrderService = streamOrderService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {

    final BufferedReader in = Console.reader();
    StreamId streamID = null;
    String inBuffer;

    try {
      // get the stream list

      String title = browser.getTitle();
      List<String> lines = browser.getData();

      // check that the lines list is not empty

      if (lines.isEmpty()) {
        // Waits for Enter before returning so the message stays visible.
        System.out.println("There are no streams available.");
        in.readLine();
        return true;
      }

      System.out.println(title);
      for (String line : lines) {
        System.out.println(line);
      }

      System.out.println("\nGive stream ID: ");
      inBuffer = in.readLine();
      // Text such as "abc", or null at end of input, makes parseInt throw NumberFormatException,
      // which is handled below.
      streamID = new StreamId(Integer.parseInt(inBuffer));

      // The node listing comes from a browser obtained for the chosen stream id.
      Browser nodeBrowser = browser.getNodeBrowser(streamID);

      // get the title

      title = nodeBrowser.getTitle();
      lines = nodeBrowser.getData();

      // check that the lines list is not empty

      if (lines.isEmpty()) {
        System.out.println("\nNo nodes found with stream id " + streamID);
        inBuffer = in.readLine();
        return false;
      }

      System.out.println(title);
      for (String line : lines) {
        System.out.println(line);
      }

      System.out.println("\nGive node ID: ");
      inBuffer = in.readLine();
      // The node id stays a plain int, unlike the stream id, which is wrapped in StreamId.
      int nodeID = Integer.parseInt(inBuffer);

      // kill node using streamservice

      streamOrderService.killNode(streamID, nodeID);

    } catch (ToolException e) {
      // Prints the exception in its toString form.
      System.out.println(e);
      try {
        inBuffer = in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    } catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try {
        inBuffer = in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    } catch (NumberFormatException e) {
      System.out.println("Invalid number. " + e.getMessage());
      try {
        inBuffer = in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    }
    return true;
  }

  @Override
  public String getUsage() {
    return "";
  }
}
