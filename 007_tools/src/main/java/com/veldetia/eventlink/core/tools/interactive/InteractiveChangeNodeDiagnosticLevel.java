/*
 * Lets an operator set one node's diagnostic level from the console. It prints the streams listed
 * by the StreamBrowser and reads a stream ID, then prints that stream's nodes through the
 * NodeBrowser it returns. It then reads a node ID and a menu choice from 1 to 5, and sends the
 * matching DiagnosticLevel value through StreamOrders.changeNodeSetting. Both collaborators come
 * from the constructor and are only read by execute. Every failure prints a message, waits for one
 * more input line and ends in false, while an empty stream list ends in true.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.orders.OrderConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Interactive class to change diagnostic level of a node.
 *
 */
public class InteractiveChangeNodeDiagnosticLevel implements InteractiveAction{

    /**
     * Supplies both the stream listing and, for the chosen stream ID, the NodeBrowser with that
     * stream's nodes.
     */
    private StreamBrowser streamBrowser;
    /**
     * Receives the final changeNodeSetting order once stream, node and level are known.
     */
    private StreamOrders streamOrder;

    /**
     * Constructor
     * @param browser
     * @param streamOrder
     */
    public InteractiveChangeNodeDiagnosticLevel(StreamBrowser browser, StreamOrders streamOrder)  {
	this.streamOrder= streamOrder;
	this.streamBrowser = browser;
    }

    /**
     * Main method, which dislays stream nodes,and sets diagnostic level based on user input.
     * It further calls the changeNodeSetting method of StreamOrder class.
     * 
     * @return true
     */
    public boolean  execute(){
	BufferedReader in = Console.reader();
	StreamId streamID= null;
	String inBuffer;
	try{
	    // print the stream and information on all of its nodes.
	    String title = streamBrowser.getTitle();
	    List<String> lines = streamBrowser.getData();

	    // Check if there are any streams.
	    if (lines.isEmpty()){
		System.out.println("There are no streams available.");
		// With no streams the action waits for Enter and reports true, unlike the empty-node case
		// below, which reports false.
		in.readLine();
		return true;
	    }
	    
	    System.out.println(title);

	    for (String line : lines) {
		System.out.println(line);
	    }

	    System.out.println("\nGive stream ID: ");
	    inBuffer= in.readLine();
	    // A non-numeric reply, or null at end of input, makes parseInt throw
	    // NumberFormatException, which the handler below turns into "Invalid number." and false.
	    streamID = new StreamId(Integer.parseInt(inBuffer));

	    // Gets node browser info and prints it
	    NodeBrowser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
	    title = nodeBrowser.getTitle();
	    lines = nodeBrowser.getData();

	    if (lines.isEmpty()) {
		System.out.println("\nNo nodes found with stream id "+ streamID);
		inBuffer = in.readLine();
		return false;
	    }
	    
	    System.out.println(title);

	    for(String line :lines) {
		System.out.println(line);
	    }

	    System.out.println("\nGive node ID: ");
	    inBuffer= in.readLine();
	    // The node ID is not checked against the printed list here; it goes straight into the
	    // order.
	    int nodeID = Integer.parseInt(inBuffer);

	    int diagLevel;
	    String level;

	    System.out.println("\nSelect diagnostic level: ");
	    System.out.println("1 Stream default");
	    System.out.println("2 None");
	    System.out.println("3 Low");
	    System.out.println("4 Medium");
	    System.out.println("5 High");
	    inBuffer= in.readLine();
	    diagLevel=Integer.parseInt(inBuffer);

	    // get the diagnostic level from user and validate it.		
	    while(diagLevel<1 || diagLevel>5){
		System.out.println("Invalid diagnostic level " +inBuffer);
		System.out.println("\nSelect diagnostic level: ");
		System.out.println("1 Stream default");
		System.out.println("2 None");
		System.out.println("3 Low");
		System.out.println("4 Medium");
		System.out.println("5 High");
		inBuffer=in.readLine();
		diagLevel=Integer.parseInt(inBuffer);
	    }

	    // Menu numbers map in order to STREAMDEFAULT, NONE, LOW, MEDIUM and HIGH; the order
	    // carries the constant's getValue string, not the menu number.
	    if(diagLevel==1) {
		level=OrderConstants.DiagnosticLevel.STREAMDEFAULT.getValue(); 
	    }else if(diagLevel==2) {
		level=OrderConstants.DiagnosticLevel.NONE.getValue(); 
	    }else if(diagLevel==3) {
		level=OrderConstants.DiagnosticLevel.LOW.getValue(); 
	    }else if(diagLevel==4) {
		level=OrderConstants.DiagnosticLevel.MEDIUM.getValue(); 
	    }else if(diagLevel==5) {
		level=OrderConstants.DiagnosticLevel.HIGH.getValue(); 
	    }else {
		System.out.println("invalid level "+ inBuffer);
		inBuffer=in.readLine();
		return false;
	    }
	    // passes the diagnostic level to be changed.
	    streamOrder.changeNodeSetting(streamID, nodeID, "DiagnosticLevel", level);
	    return true;
	}catch (ToolException e) {
	    // Each handler prints the error, then reads one line so the user confirms before execution
	    // falls through to return false.
	    System.out.println(e);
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
	}catch(DBException dbe){
	    System.out.println(dbe);
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}				
	}           	
	return false;
    }

    /**
     * Method that returns the usage information.
     * @return String empty usage
     */
    public String getUsage(){
	return "";
    }
}
