/*
 * Lets a console user choose one processing stream from the StreamBrowser listing and then watch
 * its nodes. After a stream id is read, the node list is printed again each time the user presses
 * Enter on an empty line; any other text ends monitoring with true. An empty stream list returns
 * true. A stream with no nodes, a ToolException, a read failure or a non-numeric id prints a
 * message, waits for one line and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.StreamId;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Utility to monitor a single processing stream.
 */
public class InteractiveMonitorStream implements InteractiveAction {
  private StreamBrowser browser;

  /**
   * @param browser
   *          a stream browser
   */
  public InteractiveMonitorStream(StreamBrowser browser) {
    this.browser = browser;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {

    final BufferedReader in = Console.reader();
    // Starts at -1 but is only printed after a successful parse has set it.
    int streamID = -1;
    String inBuffer;

    try {
      // get the title

      String title = browser.getTitle();
      List<String> lines = browser.getData();

      // check that the lines list is not empty

      if (lines.isEmpty()) {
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
      streamID = Integer.parseInt(inBuffer);

      // One node browser is created per execute and reused on every refresh, so each pass calls
      // getTitle and getData on it again.
      NodeBrowser nodeBrowser = browser.getNodeBrowser(new StreamId(streamID));

      // refresh the nodes of the stream as long as the user just presses Enter

      do {
        // get the title

        title = nodeBrowser.getTitle();
        lines = nodeBrowser.getData();

        // check that the lines list is not empty

        if (lines.isEmpty()) {
          // The loop stops on the first pass whose node list is empty, even after earlier
          // refreshes showed nodes.
          System.out.println("Stream " + streamID + " has no nodes");
          try {
            inBuffer = in.readLine();
          } catch (IOException ioe) {
          }
          return false;
        }

        System.out.println(title);
        for (String line : lines) {
          System.out.println(line);
        }

        // For example, Enter alone repeats the loop and refreshes the nodes, while typing q stops
        // it and execute returns true.
        inBuffer = in.readLine();
      }
      while (inBuffer.equals(""));

    } catch (ToolException e) {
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
    return "monitor stream";
  }
}
