/*
 * Deletes audit trail data older than a number of days typed by the user through a Cleanup
 * instance, optionally storing the data first. The day count must be zero or more. A Question then
 * asks whether to store, and only a yes leads to a second prompt choosing an Oracle SQLLoader
 * backup file. The count returned by cleanAudit decides the final message.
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
 * Interactive class to cleanup audit trail data.
 * 
 *
 */
public class InteractiveCleanupAudit implements InteractiveAction {

    /**
     * Call back method which, is called to cleanup audit trail data.
     * @return true
     */
    public boolean execute(){

	Cleanup cleanup = new Cleanup();
	BufferedReader in = Console.reader();
	int days=0;
	boolean store = false;
	boolean ctlFile = false;						
	String inBuffer;
	try {
	    System.out.println("Audit trail data older than the given number of days is cleaned up.");
	    System.out.println("Give number of days for cleanup: ");

	    inBuffer= in.readLine();
	    // Empty or non-numeric input, including null from readLine at end of input, raises
	    // NumberFormatException and ends in false via the handler.
	    days=Integer.parseInt(inBuffer);

	    if(days>=0){
		Question question = new Question();
		// Asked with the given message key and default "y"; the boolean becomes the store flag
		// passed to cleanAudit.
		store = question.askBoolean("SYSTEMTOOLSMSG10001", "y");
		if (store) {						
		    System.out.print("Do you want the backup file to be an Oracle SQLLoader file? Answer y/n: ");				
		    inBuffer = in.readLine();
		    // Only "y" or "yes", in any case, selects the SQLLoader format; any other reply,
		    // including an empty one, keeps ctlFile false.
		    if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
			ctlFile = true; 	    	
		    }					 		    	
		}
		int ret = cleanup.cleanAudit(days, store,ctlFile);
		// A return of 0 prints "No data deleted"; any other value is reported as a line count,
		// e.g. 42 prints "42 lines deleted.".
		if (ret == 0){
		    System.out.println("No data deleted");
		}else {
		    System.out.println("Cleanup successfully completed. " + ret + " lines deleted.");
		}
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

    /**
     *  method to return the Usage information for the "Cleanup Audit Trail "
     * @return String
     */
    public String getUsage(){
	return "cleanup audit trail data";
    }
}
