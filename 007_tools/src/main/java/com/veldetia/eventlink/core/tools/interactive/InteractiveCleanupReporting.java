/*
 * Cleans up audit data older than a user-given number of days via Cleanup.cleanReportingData, with
 * an optional delete transaction size. Input is read in a fixed order: days, then transaction
 * size, then the store question. Any rejected value stops the action with false before cleanup
 * runs.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.Question;
import com.veldetia.eventlink.core.tools.maintenance.Cleanup;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Interactive class to  cleanup audit logs.
 * 
 *
 */
public class InteractiveCleanupReporting implements InteractiveAction{

    /** 
     * Getting user input to do a clean up based on the delete days or delete size
     * @return true if the given string is correct.
     */
    public boolean execute(){
	Cleanup cleanup = new Cleanup();
	BufferedReader in = Console.reader();
	int days=0;
	// Stays 0 when the user presses Enter at the size prompt, and that 0 is what
	// cleanReportingData receives in the default case.
	int transactionSize = 0;
	boolean store = false;
	String inBuffer;
	try {
	    System.out.println("Audit data older than the given number of days is cleaned up.");
	    System.out.println("Give number of days for cleanup: ");

	    inBuffer= in.readLine();
	    days=Integer.parseInt(inBuffer);

	    if(days>=0){
		System.out.println("\nSpecify delete transaction size during clean up of audit data. [Press enter to use default value: 10000]");
		inBuffer = in.readLine();

		// A null (end of input) or blank reply skips parsing; anything else must parse as an int
		// or the NumberFormatException handler returns false.
		if(inBuffer != null && !inBuffer.trim().equals(""))
		{
		    transactionSize  = Integer.parseInt(inBuffer);

		    // Zero or negative sizes are refused, e.g. -5 prints the message and returns false, so
		    // only positive typed sizes reach cleanup.
		    if(transactionSize <= 0)
		    {
			System.out.println("Value must be greater than 0.");
			inBuffer= in.readLine();
			return false;
		    }
		}					
		Question question = new Question();
		store = question.askBoolean("SYSTEMTOOLSMSG10001", "y");										
		// Arguments are passed in the order days, transaction size, store flag.
		cleanup.cleanReportingData(days, transactionSize, store);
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

    /**
     * method to return the Usage information for the 
     * "Cleanup Reporting Data "
     * @return String 'cleanup audit data'.
     */
    public String getUsage(){
	return "cleanup audit data";
    }
}
