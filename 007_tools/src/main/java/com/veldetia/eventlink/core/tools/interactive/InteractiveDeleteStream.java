package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Interactive class to delete unmonitored streams.
 * 
 *
 */
public class InteractiveDeleteStream implements InteractiveAction {
    private StreamOrders streamOrderService;

    /**
     * Constructor of DeleteStream
     * @param streamOrderService
     */
    public InteractiveDeleteStream(StreamOrders streamOrderService){
	this.streamOrderService = streamOrderService;
    }

    /**
     * Main method of DeleteStream, which asks for confirmation,
     * sends the delete stream order and prints the deleted streams
     * @return true
     *  
     */
    public boolean execute(){
	BufferedReader in = Console.reader();
	// If reading fails, the action returns without deleting anything.
	String inBuffer="y";
	System.out.println("Are you sure? Answer y/n: ");

	try {
	    inBuffer = in.readLine();
	} catch (IOException e) {
	    System.out.println("Error occured when reading input. "+ e.toString());
	    return true;
	}
	// Only y/yes or n/no, in any case, are accepted answers; anything else prints an error and
	// returns.
	if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
	    try{
		System.out.println("Start to cleanup deleted streams");

		List<String> versions = streamOrderService.deleteStreamOrder();

		// A null result prints nothing and falls through to the final pause.
		if (versions != null) {
		    if (versions.size() <= 0) {
			System.out.println("There are no streams to delete\n");

			try {
			    in.readLine();
			    return true;
			} catch (IOException e) {
			    return true;
			}
		    }
		    System.out.println("Deleted Streams are: ");

		    // print a header before the deleted streams
		    if (versions.size()>0) {
			System.out.println("\nStreams");
			System.out.println("Name                                Version");
		    }
		    for (final String string : versions) {	
			System.out.println(string);
		    }
		}
	    } catch(ToolException exception) {
		System.out.println(exception);	
		// A failed order still returns true, so the action is not reported as failed.
		return true;
	    }
	}else if (inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n")) {
	    return true;
	} else {
	    System.out.println("Invalid option: " + inBuffer);
	    try {
		in.readLine();
	    } catch (IOException e) {
	    }
	    return true;
	}
	try {
	    in.readLine();
	} catch (IOException e) {
	    System.out.println("Error occured when reading input. "+ e.toString());
	    return true;					
	}
	return true;
    }

    /** 
     * Instructs to use this class to delete unmonitored streams 
     * 
     * @return String Delete unmoninored streams
     */
    public String getUsage(){
	return "Delete unmoninored streams";
    }
}
