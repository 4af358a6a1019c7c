/*
 * Adds a stop order for a stream picked from the list of monitored streams. It shows the streams
 * and reads a numeric stream ID and a numeric stop type, which toStopType turns into END, ABORT or
 * FLUSH. It then asks whether collectors should keep running and calls stopStream. An empty stream
 * list pauses and returns true; invalid input or a failure pauses and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.LineOutputter;
import com.veldetia.eventlink.core.tools.common.MonitoredStreamOutputter;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamDto;

import java.io.IOException;
import java.util.List;

/**
 * InteractiveStopStream maintains the addition of stop stream orders
 *
 */
public class InteractiveStopStream implements InteractiveAction {

    //Available stop types
    private static final String STOP_TYPES = "\n1 END\n2 ABORT\n3 FLUSH";

    private StreamOrders streamOrder;
    private StreamService streamService;

    /**
     * Constructor
     * @param streamOrder stream orders
     * @param streamService for browsing streams
     */
    public InteractiveStopStream(StreamOrders streamOrder, StreamService streamService) {
        this.streamOrder = streamOrder;
        this.streamService = streamService;
    }
    
    /**
     * Maps the menu number to the stop type string, so 2 gives "ABORT"; any other number gives
     * null, which execute treats as invalid input.
     */
    private String toStopType(int type) {
        switch (type) {
            case 1 :
                return "END";
            case 2 :
                return "ABORT";
            case 3 :
                return "FLUSH";
            default :
                return null;
        }
    }

    //=======================================================================//
    // methods defined in InteractiveAction
    //=======================================================================//
    /**
     * executes the action
     */
    public boolean execute() {
        // Kept as an int and declared outside the try so the success message can print it; it is
        // wrapped in a StreamId only for the order call.
        int streamID;
        try {
            List<StreamDto> streamDtos = streamService.getMonitoredStreams();
            if (streamDtos.isEmpty()) {
                Console.outputnl("There are no streams available.");
                Console.pause();
                return true;
            }
            LineOutputter<StreamDto> outputter = new MonitoredStreamOutputter(streamDtos);
            outputter.output();

            Console.outputnl();
            streamID = Console.inputInt("Give stream ID: ");
            int type = Console.inputInt("Give type of stop:" + STOP_TYPES + "\n");
            String stopType = toStopType(type);
            // Rejected before the collector question is asked, so no order is added for types such
            // as 0 or 4.
            if (stopType == null) {
                Console.output("Invalid type " + type);
                Console.pause();
                return false;
            }
            // The yes/no answer is passed to stopStream as nocoll.
            boolean nocoll = Console.inputBool("Do you want to leave collector(s) running? (y/n): ");
            streamOrder.stopStream(new StreamId(streamID), stopType, nocoll);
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
            // Last handler, reached by exceptions that the narrower ones above do not match; only
            // the message is printed.
            Console.outputnl(e.getMessage());
            Console.pause();
            return false;
        }
        // Printed only when stopStream returned without throwing.
        Console.outputnl("Adding stop order for stream '" + streamID + "' succeeded.");
        Console.pause();
        return true;
    }

    /**
     * Usage string for this action
     * @return usage string
     */
    public String getUsage() {
        return "stop stream";
    }
}
