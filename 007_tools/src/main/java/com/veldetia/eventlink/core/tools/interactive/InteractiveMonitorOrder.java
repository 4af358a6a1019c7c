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
 * Interactive order monitoring tool. The browser is used to get a single order.
 */
public class InteractiveMonitorOrder implements InteractiveAction {
  private OrderBrowser orderBrowser;

  /**
   * @param orderBrowser
   *          an order browser
   */
  public InteractiveMonitorOrder(OrderBrowser orderBrowser) {
    this.orderBrowser = orderBrowser;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {

    final BufferedReader in = Console.reader();
    String inBuffer;

    // An empty order list returns true, while an order with no phases returns false.
    try {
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
      for (String line : lines) {
        System.out.println(line);
      }

      System.out.println("\nGive order ID: ");
      inBuffer = in.readLine();
      // Blank or non-numeric input ends the action through the NumberFormatException handler.
      int orderID = Integer.parseInt(inBuffer);

      // refresh the phases of the order as long as the user just presses Enter

      do {

        // A new phase browser is fetched on every pass, so each Enter shows fresh phase data.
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
    return "";
  }
}
