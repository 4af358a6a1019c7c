package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.OrderService;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Interactive class to delete log data.
 * 
 *
 */
public class InteractiveDeleteLogData implements InteractiveAction {
    private OrderService orderService;

    /**
     * Constructor
     * @param orderService
     */
    public InteractiveDeleteLogData(OrderService orderService){
	this.orderService = orderService;
    }

    /**
     * Main method of DeleteLogData, which reads the number of days and
     * passes it in a delete log order to the order service,
     * @return true
     *  
     */
    public boolean execute(){
	BufferedReader in = Console.reader();
	int noOfDays=0;
	String inBuffer;

	try {
	    System.out.println("Log data older than the given number of days is cleaned up.");
	    System.out.println("Give number of days for cleanup: ");
	    inBuffer = in.readLine();
	    // Negative values are not checked here; the number goes to deleteLogOrder as entered.
	    noOfDays = Integer.parseInt(inBuffer);

	    // Non-numeric or empty input is reported as an invalid number and false is returned.
	    orderService.deleteLogOrder(noOfDays);
	}catch (NumberFormatException e) {
	    System.out.println("Invalid number of days: " + e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	    return false;
	}catch (ToolException e) {
	    System.out.println(e);
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	    return false;
	}catch (IOException e) {
	    System.out.println("Error occured when reading input. " + e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	    return false;
	}

	// This message is printed once the order call returns without an exception.
	System.out.println("Log data older than "+noOfDays+" days deleted");
	try {
	    inBuffer=in.readLine();
	} catch (IOException ioe) {		
	}
	return true;
    }

    /** Method that prints the usage info for
     * Deleting Unwanted Log Data.
     * 
     * @return String Usage
     */
    public String getUsage(){
	return "Delete unwanted log data of a node";
    }
}
