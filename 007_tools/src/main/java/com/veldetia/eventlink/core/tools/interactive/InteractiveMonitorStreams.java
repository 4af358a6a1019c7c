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
 * Utility to list the processing streams and monitor one of them.
 */
public class InteractiveMonitorStreams implements InteractiveAction {
  private StreamBrowser browser;

  /**
   * @param browser
   *          a stream Browser
   */
  public InteractiveMonitorStreams(StreamBrowser browser) {
    this.browser = browser;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {
    final BufferedReader in = Console.reader();
    String inBuffer;

    try {
      // show the stream list again as long as the answer is empty

      do {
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
        if (!inBuffer.equals("")) {
          // Non-numeric input is handled by the NumberFormatException handler below, which ends
          // execute with false.
          int streamID = Integer.parseInt(inBuffer);
          NodeBrowser nodeBrowser = browser.getNodeBrowser(new StreamId(streamID));
          do {
            // get the title

            title = nodeBrowser.getTitle();
            lines = nodeBrowser.getData();

            // check that the lines list is not empty

            if (lines.isEmpty()) {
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

            inBuffer = in.readLine();

            if (inBuffer.equals("b")) {
              // Clearing inBuffer after "b" returns the user to the stream list instead of ending
              // the action.
              inBuffer = "";
              break;
            }
          }
          while (inBuffer.equals(""));
        }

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
      System.out.println("Invalid stream ID. " + e.getMessage());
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
    return "monitor streams";
  }
}
