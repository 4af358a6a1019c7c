package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.maintenance.Cleanup;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Interactive class to cleanup orders from NM tables.
 * 
 *
 */
public class InteractiveCleanupOrders implements InteractiveAction {

    /**
     * Main method, which can delete NM orders, and returns true
     * @return true 
     * 
     */
    public boolean execute(){
	// The only input is the age in days; there is no backup question for orders.
	Cleanup cleanup = new Cleanup();
	BufferedReader in = Console.reader();
	int days=0;
	String inBuffer;
	try {
	    System.out.println("Orders older than the given number of days are cleaned up.");
	    System.out.println("Give number of days for cleanup: ");

	    inBuffer= in.readLine();
	    days=Integer.parseInt(inBuffer);

	    // Zero is accepted and negative values are rejected; cleanOrders gets no other parameter.
	    if(days>=0){
		cleanup.cleanOrders(days);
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
	    System.out.println("Invalid number. "+ e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	}
	return false;
    }

    /** Displaying the string 'cleanup node manager orders'.
     * @return the string contains 'cleanup node manager orders'
     */
    public String getUsage(){
	return "cleanup node manager orders";
    }
}
