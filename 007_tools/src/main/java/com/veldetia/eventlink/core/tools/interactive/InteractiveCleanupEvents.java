/*
 * Deletes events older than a user-given number of days through Cleanup.cleanEvents. A negative
 * count is refused before anything else is asked; otherwise a Question decides the store flag
 * passed along. No result is printed after the call; the method waits for Enter and returns true.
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
 * Interactive class to cleanup event data.
 * 
 *
 */
public class InteractiveCleanupEvents implements InteractiveAction {

    /**
     * Calls back method which deletes event data
     * @return true
     */
    public boolean execute(){
	Cleanup cleanup = new Cleanup();
	BufferedReader in = Console.reader();
	int days=0;
	boolean store = false;		
	String inBuffer;
	try {
	    System.out.println("Events older than the given number of days are cleaned up.");
	    System.out.println("Give number of days for cleanup: ");

	    inBuffer= in.readLine();
	    // Zero is accepted as a count; input that is not an integer goes to the
	    // NumberFormatException handler, which returns false.
	    days=Integer.parseInt(inBuffer);

	    if(days>=0){
		Question question = new Question();
		// Uses the same message key and "y" default as the other cleanup actions; the answer goes
		// straight to cleanEvents as the store flag.
		store = question.askBoolean("SYSTEMTOOLSMSG10001", "y");				
		cleanup.cleanEvents(days, store);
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
     * Method that contains string to cleanup events and their messages.
     * @return String
     */
    public String getUsage(){
	return "cleanup events and their messages";
    }
}
