/*
 * Starts a stream version chosen at the console and falls back to reconfiguration when starting
 * fails. It lists process streams from the stream service, reads the stream ID, the version and
 * whether to start the nodes, and calls startStream. On false the user may reconfigure, first
 * without force and then with the user's own force choice. All console I/O goes through Console,
 * and every error path prints a message, pauses and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.LineOutputter;
import com.veldetia.eventlink.core.tools.common.ProcessStreamOutputter;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.io.IOException;
import java.util.List;

/**
 * InteractiveStartStream maintains adding start orders
 *
 */
public class InteractiveStartStream implements InteractiveAction {

    private StreamOrders streamOrder;
    private StreamService streamService;

    /**
     * InteractiveStartStream constructor
     * @param streamOrder which adds orders
     * @param streamService which is browser for stream ids
     */
    public InteractiveStartStream(StreamOrders streamOrder, StreamService streamService) {
        this.streamOrder = streamOrder;
        this.streamService = streamService;
    }

    //=======================================================================//
    // methods defined in InteractiveAction
    //=======================================================================//
    /**
     * executes the action
     */
    public boolean execute() {
        StreamId streamID;
        try {
            List<StreamDto> streamDtos = streamService.getProcessStreams();
            // An empty list is not an error: the action pauses and returns true.
            if (streamDtos.isEmpty()) {
                Console.outputnl("There are no streams available.");
                Console.pause();
                return true;
            }
            LineOutputter<StreamDto> outputter = new ProcessStreamOutputter(streamDtos);
            outputter.output();

            Console.outputnl();
            streamID = new StreamId(Console.inputInt("Give stream ID: "));
            int streamVersion = Console.inputInt("Give stream version: ");
            boolean startNodes = Console.inputBool("Do you want to start the nodes? (y/n): ");

            // False means the start did not happen; the prompt below treats this as another
            // version of the stream being active.
            boolean success = streamOrder.startStream(streamID, streamVersion, startNodes);
            if (!success) {
                boolean reconfig = Console.inputBool("Another version of the stream is active, do you want to do reconfiguration? (y/n): ");
                if (reconfig) {
                    // The first reconfiguration attempt is always made without force; force is
                    // asked for only after that attempt fails.
                    boolean force = false;
                    boolean flush = Console.inputBool("Should the internal storages be flushed in reconfiguration? (y/n): ");
                    success = streamOrder.reconfigStream(streamID, streamVersion, force, flush);
                    if (!success) {
                        force = Console.inputBool("Reconfiguring the stream failed, do you want to do use force to reconfigure? (y/n): ");
                        // Retries with the same flush choice; if the user declines force, this
                        // repeats the unforced call. A second failure returns false without
                        // printing a message.
                        success = streamOrder.reconfigStream(streamID, streamVersion, force, flush);
                        if (!success) {
                            return false;
                        }
                    }
                }
                else {
                    // Declining reconfiguration returns false with no message and no pause.
                    return false;
                }
            }
        }
        catch (ToolException e) {
            Console.outputnl(e);
            Console.pause();
            return false;
        }
        catch (IOException e) {
            Console.outputnl("Error occured when reading input. " + e.getMessage());
            Console.pause();
            return false;
        }
        catch (NumberFormatException e) {
            Console.outputnl("Invalid number. " + e.getMessage());
            Console.pause();
            return false;
        }
        catch (Exception e) {
            // Catches any remaining exception, including unchecked ones, and prints only its
            // message; the narrower handlers above take precedence.
            Console.outputnl(e.getMessage());
            Console.pause();
            return false;
        }
        // Reached when startStream or one of the reconfigStream calls returned true; the same
        // message is printed in both cases.
        Console.outputnl("Adding start order for stream '" + streamID.getValue() + "' succeeded.");
        Console.pause();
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
