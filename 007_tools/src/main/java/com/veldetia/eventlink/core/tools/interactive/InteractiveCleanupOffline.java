package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Interactive class for cleanup offline storage.
 * 
 *
 */
public class InteractiveCleanupOffline implements InteractiveAction{

    private StreamOrders streamOrder;

    /**
     * Constructor
     * @param streamOrder
     */
    public InteractiveCleanupOffline(StreamOrders streamOrder)
    {
	this.streamOrder = streamOrder;
    }

    /** Getting user input for days and passes the input to StreamOrders class 
     * @return true if the input gets taken without any error
     */
    public boolean execute(){
	// This action sends an order rather than cleaning locally, so success here means only that the
	// order was sent.
	BufferedReader in = Console.reader();
	int days=0;
	String inBuffer;
	try {
	    System.out.println("Rejected data that is older than the given number of days is moved to the offline storage.");
	    System.out.println("Give number of days for cleanup: ");

	    inBuffer= in.readLine();
	    days=Integer.parseInt(inBuffer);

	    // Negative days are refused before any order is sent to the node manager.
	    if(days>=0){
		streamOrder.cleanOfflineStorage(days);
		// The message confirms that the order was sent, not that the data was moved.
		System.out.println("'Take offline' order successfully sent to Node Manager.");
		inBuffer= in.readLine();
		return true;
	    }else{
		System.out.println("Negative values are not allowed.");
		inBuffer= in.readLine();
		return false;
	    }
	}catch (ToolException e) {
	    System.out.println(e.toString());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	}catch (IOException e) {
	    System.out.println("Error occured when reading input. " + e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	}catch (NumberFormatException e) {
	    System.out.println("Invalid number. " + e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	}
	return false;
    }

    /** The method that contains the usage string
     *  @return  string 'cleanup offline storage'
     */
    public String getUsage(){
	return "cleanup offline storage";
    }
}
