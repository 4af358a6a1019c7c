package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.management.PhaseBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.OrderId;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Interactive monitor orders tool. The Browser is used to list all the orders and
 * then one of them can be monitored.
 * 
 * The tool is completely interactive: it reads its input from the console.
 */
public class InteractiveMonitorOrders implements InteractiveAction {
  private OrderBrowser orderBrowser;

  /**
   * @param orderBrowser
   *          an order browser
   */
  public InteractiveMonitorOrders(OrderBrowser orderBrowser) {
    this.orderBrowser = orderBrowser;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {
    final BufferedReader in = Console.reader();
    String inBuffer;

    try {
      // The outer loop shows the order list again each time inBuffer ends up empty.
      do {
        // get the order list from the order browser

        List<String> lines = orderBrowser.getData();
        String title = orderBrowser.generateTitle();

        // check that the lines list is not empty

        if (lines.isEmpty()) {
          System.out.println("There are no orders.");
          in.readLine();
          return true;
        }

        System.out.println(title);
        for (String string : lines) {
          System.out.println(string);
        }

        System.out.println("\nGive order ID: ");
        inBuffer = in.readLine();

        // an empty answer shows the order list again
        if (!inBuffer.equals("")) {
          int orderID = Integer.parseInt(inBuffer);
          System.out.println("Order ID is " + orderID);

          // refresh the phases until the user enters "b" (back) or other text
          while (true) {
            // The phase browser is fetched again on every refresh so the data is current.
            PhaseBrowser phaseBrowser = orderBrowser.getPhaseBrowser(new OrderId(orderID));

            // get the title

            title = phaseBrowser.getTitle();
            lines = phaseBrowser.getData();

            // check that the lines list is not empty

            if (lines.isEmpty()) {
              System.out.println("Order " + orderID + " has no phases");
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

            try {
              inBuffer = in.readLine();
              if (inBuffer.equals("b")) {
                // Setting inBuffer to "" makes the outer loop show the order list again after "b".
                inBuffer = "";
                break;
              }
              // Any other non-empty text leaves inBuffer non-empty, which ends both loops and
              // returns true.
              if (!inBuffer.equals("")) {
                break;
              }
            } catch (IOException ioex) {
            }
          }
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
      System.out.println("Error occurred when reading input. " + e.getMessage());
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
