/*
 * Collects a stream ID and a stop type from the console and adds a restart order for that stream
 * through the order service. The stream list comes from the stream browser, and an empty list
 * returns true after waiting for a line. Bad input, read errors and ToolException each print a
 * message, wait for a line and return false. On success it confirms the stream and waits for a
 * line before returning true.
 */
package com.veldetia.eventlink.core.tools.interactive;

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
 * InteractiveRestartStream maintains the addition of restart stream order
 *
 */
public class InteractiveRestartStream implements InteractiveAction {
    //Available stop types
    private static final String types = "\n1 END\n2 ABORT\n3 FLUSH";

    private StreamBrowser streamBrowser;
    private StreamOrders streamOrderService;

    /**
     * Constructor
     * @param browser for obtaining stream id info
     * @param streamOrderService for adding order
     */
    public InteractiveRestartStream(StreamBrowser browser, StreamOrders streamOrderService) {
        streamBrowser = browser;
        this.streamOrderService = streamOrderService;
    }

    //=======================================================================//
    // methods defined in InteractiveAction
    //=======================================================================//
    /**
     * executes the action
     */
    public boolean execute() {
        BufferedReader in = Console.reader();

        // Declared outside the try so the success message after it can name the chosen stream.
        StreamId streamID = null;
        String inBuffer;
        try {
            String title = streamBrowser.getTitle();
            List<String> lines = streamBrowser.getData();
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
            // Parses with Integer.parseInt, so "7" becomes StreamId(7) and an empty or non-numeric
            // line goes to the NumberFormatException handler.
            streamID = new StreamId(Integer.parseInt(inBuffer));

            String type;
            System.out.println("Give type of stop:" + types);
            inBuffer = in.readLine();
            // An exact match on "1", "2" or "3" picks END, ABORT or FLUSH; anything else prints
            // the input and returns false without adding an order.
            if (inBuffer.equals("1"))
                type = "END";
            else
                if (inBuffer.equals("2"))
                    type = "ABORT";
                else
                    if (inBuffer.equals("3"))
                        type = "FLUSH";
                    else {
                        System.out.println("invalid type " + inBuffer);
                        inBuffer = in.readLine();
                        return false;
                    }
            // A ToolException thrown here skips the success message and is reported by the first
            // catch.
            streamOrderService.restartStream(streamID, type);
        }
        catch (ToolException e) {
            System.out.println(e);
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        }
        catch (IOException e) {
            System.out.println("Error occured when reading input. " + e.getMessage());
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        }
        catch (NumberFormatException e) {
            System.out.println("Invalid number. " + e.getMessage());
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        }
        System.out.println("Adding restart order for stream '" + streamID + "' succeeded.");
        // Waits for one line so the confirmation is seen before control returns to the caller; a
        // read error here is ignored and true is still returned.
        try {in.readLine();} catch (IOException e) {}
        return true;
    }

    /**
     * Usage string for this action
     * @return usage string
     */
    public String getUsage() {
        return "restart stream";
    }
}
