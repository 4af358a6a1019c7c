/*
 * Asks for one stop type and sends a restart order for several streams at once through the order
 * service, then reports how many streams received it. The user picks no stream here; the count
 * comes back from restartStreams. Invalid input or a ToolException prints a message, waits for a
 * line and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * InteractiveRestartStreams maintains the addition of restart streams order
 *
 */
public class InteractiveRestartStreams implements InteractiveAction {

    //Available stop types
    private static final String types = "\n1 END\n2 ABORT\n3 FLUSH";

    private StreamOrders streamOrderService;

    /**
     * InteractiveRestartStreams constructor
     * @param streamOrderService to add restart order with
     */
    public InteractiveRestartStreams(StreamOrders streamOrderService) {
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

        // Stays 0 unless restartStreams returns, and is printed only on the success path.
        int restartedStreams = 0;
        String inBuffer;
        try {
            String type;
            System.out.println("Give type of stop:" + types);
            inBuffer = in.readLine();
            // Only the exact lines "1", "2" and "3" map to END, ABORT and FLUSH; for example "2"
            // restarts with ABORT, while "x" prints "invalid type x" and returns false.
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
            // Returns how many streams were given the order; a ToolException here leaves the count
            // unprinted and goes to the first catch.
            restartedStreams = streamOrderService.restartStreams(type);
        } catch (ToolException e) {
            System.out.println(e);
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        } catch (IOException e) {
            System.out.println("Error occured when reading input. " + e.getMessage());
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        } catch (NumberFormatException e) {
            System.out.println("Invalid number. " + e.getMessage());
            try {inBuffer = in.readLine();} catch (IOException ioe) {}
            return false;
        }
        System.out.println("Restart order was sent to " + restartedStreams + " streams.");
        // Waits for a line so the user reads the count before returning; an IOException from this
        // read is ignored and true is still returned.
        try {inBuffer = in.readLine();} catch (IOException ioe) {}
        return true;
    }

    /**
     * Usage string for this action
     * @return usage string
     */
    public String getUsage() {
        return "restart streams";
    }
}
