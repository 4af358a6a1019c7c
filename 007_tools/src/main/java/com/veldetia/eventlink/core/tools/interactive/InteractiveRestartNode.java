/*
 * Walks the user through adding a restart order for one node. It lists streams from the stream
 * browser and reads a stream ID, then lists that stream's nodes from a node browser obtained for
 * that ID and reads a node ID and a stop type. All three go to the order service. The steps must
 * run in this order, since the node list depends on the chosen stream, and every failure path
 * prints a message, waits for one line of input and returns false.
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
 * InteractiveRestartNode maintains the addition of restart node order
 *
 */
public class InteractiveRestartNode implements InteractiveAction {
    //Available node stop types
    private static final String types = "\n1 END\n2 ABORT\n3 FLUSH";

    /**
     * Source of the stream list and, per chosen stream, of the node browser used in the second
     * step.
     */
    private StreamBrowser streamBrowser;
    private StreamOrders streamOrderService;

    /**
     * Constructor
     * @param browser for obtaining stream id info
     * @param streamOrderService for adding order
     */
    public InteractiveRestartNode(StreamBrowser browser, StreamOrders streamOrderService) {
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
        String inBuffer;
        try {
            //get a stream from user
            String title = streamBrowser.getTitle();
            List<String> lines = streamBrowser.getData();
            // With no streams there is nothing to choose, so the method waits for a line of input
            // and returns true, unlike the empty node list below, which returns false.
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
            // Input such as "12" gives StreamId(12); non-numeric input like "abc" throws
            // NumberFormatException, which the last catch handles.
            StreamId streamID = new StreamId(Integer.parseInt(inBuffer));

            //get a node from user
            Browser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
            title = nodeBrowser.getTitle();
            lines = nodeBrowser.getData();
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
            int nodeID = Integer.parseInt(inBuffer);

            //get stop type from user
            String type;
            System.out.println("Give type of stop:" + types);
            inBuffer = in.readLine();
            // Only the exact strings "1", "2" and "3" are accepted, mapped to END, ABORT and
            // FLUSH; " 1" or "4" ends the action with false and no order is added.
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

            //add the stream order
            streamOrderService.restartNode(streamID, nodeID, type);
        } catch (ToolException e) {
            // ToolException comes from the browsers or the order service; the trailing readLine
            // waits for a line so the message is seen before returning, and its own IOException is
            // ignored.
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
        // Reached only when restartNode returned without throwing; no confirmation is printed on
        // this path.
        return true;
    }

    /**
     * Usage string for this action
     * @return usage string
     */
    public String getUsage() {
        return "";
    }
}
