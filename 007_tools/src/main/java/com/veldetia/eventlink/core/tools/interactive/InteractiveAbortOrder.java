/*
 * Lets a console user abort an order. It prints the order table from OrderBrowser and reads an
 * order id. It then passes the id to OrderService.abortOrder and returns that call's result. Each
 * error path prints a message, waits for one line of input and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.management.OrderBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.OrderService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public class InteractiveAbortOrder implements InteractiveAction
{

    /**
     * Performs the abort once the id has been read.
     */
    private OrderService orderService;
    /**
     * Supplies the table title and rows shown before the prompt.
     */
    private OrderBrowser orderBrowser;

    public InteractiveAbortOrder(OrderBrowser orderBrowser, OrderService orderService) {
        this.orderService = orderService;
        this.orderBrowser = orderBrowser;
    }

    @Override
    public boolean execute() {

		BufferedReader in = Console.reader();
		boolean ret = false;
		String inBuffer;
		try {
            List<String> lines = orderBrowser.getData();
            String title = orderBrowser.generateTitle();
            // With no orders, the method waits for Enter and returns true without asking for an
            // id.
            if (lines.isEmpty()) {
            	System.out.println("There are no orders.");
		        inBuffer = in.readLine();
	        	return true;
                }
			System.out.println(title);
            for (String line : lines) {
		        System.out.println(line);
            }
            // Give the order ID
            System.out.println("\nGive order ID: ");
            inBuffer = in.readLine();
            // Non-numeric input throws NumberFormatException, handled below; a null line from end
            // of input also throws it here.
            int orderID = Integer.parseInt(inBuffer);
            // A false result is reported as an order that does not exist, for example when the id
            // was mistyped.
            ret = orderService.abortOrder(orderID);
			if(ret) {
				System.out.println("Abort order successfully added");
			}
			else {
				System.out.println("Abort order failed, the order " + orderID + " doesn't exist");
			}
			inBuffer = in.readLine();
            return ret;
        }
		catch (ToolException te)
		{
            // Covers ToolException from the browser or the service, printed with toString.
            System.out.println(te);
            try {
                inBuffer = in.readLine();
            } catch(IOException ioe) {
            }
            return false;
        }
		catch (IOException ioe)
		{
            System.out.println("Error occurred when reading input. " + ioe.getMessage());
            try {
                inBuffer = in.readLine();
            } catch(IOException ioe1) {
            }
            return false;
        }
		catch (NumberFormatException nfe)
		{
			System.out.println("Invalid number. " + nfe.getMessage());
            try {
                inBuffer = in.readLine();
            } catch(IOException ioe) {
            }
            return false;
        }
    }

    @Override
    public String getUsage()
    {
        // Returns an empty usage text.
        return "";
    }

}
