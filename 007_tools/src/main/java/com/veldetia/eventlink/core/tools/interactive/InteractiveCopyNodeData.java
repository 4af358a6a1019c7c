/*
 * Guides the user from a stream to one of its nodes and then to one of that node's output links.
 * It then orders StreamOrders to copy a given number of that link's files into a directory the
 * user picks. Each listing comes from the previous browser: StreamBrowser gives the NodeBrowser
 * for the stream ID, which gives the LinkBrowser for the node ID. Empty node or link listings, an
 * unknown link ID and a non-positive file count stop the action with false. Only a sent order
 * reaches the success message after the try block.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.management.LinkBrowser;
import com.veldetia.eventlink.core.tools.management.NodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.StreamId;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interactive class to copy data of a node
 * 
 *
 */
public class InteractiveCopyNodeData implements InteractiveAction {

    /**
     * Supplies the stream list and, for a chosen stream ID, the NodeBrowser of its nodes.
     */
    private StreamBrowser streamBrowser;
    /**
     * Sends the copyNodeData order once all input has been gathered.
     */
    private StreamOrders streamOrder;

    /**
     * Constructor
     * 
     * @param browser
     * @param streamOrder
     */
    public InteractiveCopyNodeData(StreamBrowser browser, StreamOrders streamOrder)  {
	this.streamBrowser = browser;
	this.streamOrder= streamOrder;
    }

    /**
     * Main method, which can perform a copy node data to a specific directory,
     * and returns true
     * @return true 
     *  
     */
    public boolean execute(){

	BufferedReader in = Console.reader();

	StreamId streamID = null;
	String inBuffer;

	try{
	    // print the stream and information on all of its nodes
	    String title = streamBrowser.getTitle();
	    List<String> lines = streamBrowser.getData();

	    // There are no streams
	    if(lines.isEmpty()){
		System.out.println("There are no streams available.");
		in.readLine();
		// No streams counts as a completed action and returns true; the later empty listings
		// return false instead.
		return true;
	    }

	    System.out.println(title);

	    for (String line : lines) {
		System.out.println(line);
	    }

	    System.out.println("\nGive stream ID: ");
	    inBuffer = in.readLine();
	    streamID  = new StreamId(Integer.parseInt(inBuffer));

	    // Gets node browser info and prints it
	    NodeBrowser nodeBrowser = streamBrowser.getNodeBrowser(streamID);
	    title = nodeBrowser.getTitle();
	    lines = nodeBrowser.getData();

	    if(lines.isEmpty()){
		System.out.println("\nNo nodes found with stream id " + streamID);
		inBuffer = in.readLine();
		return false;
	    }

	    System.out.println(title);
	    for (String line : lines) {
		System.out.println(line);
	    }

	    System.out.println("\nGive node ID: ");
	    inBuffer = in.readLine();
	    int nodeID = Integer.parseInt(inBuffer);

	    // Gets link browser info and prints it
	    LinkBrowser linkBrowser = nodeBrowser.getLinkBrowser(new NodeId(nodeID));
	    title = linkBrowser.getTitle();
	    lines = linkBrowser.getData();

	    if(lines.isEmpty()){
		System.out.println("\nNo links found with node id " + nodeID);
		inBuffer = in.readLine();
		return false;
	    }

	    System.out.println(title);
	    for (String line : lines) {
		System.out.println(line);
	    }


	    System.out.println("\nGive output link ID: ");
	    inBuffer = in.readLine();
	    int linkID = Integer.parseInt(inBuffer);
	    // Turns the typed link ID into the link's name, which is what the order takes; null means
	    // the ID is not among this node's links.
	    String linkName = linkBrowser.getLinkName(linkID);

	    if (linkName == null) {
		System.out.println("Invalid link ID " + linkID);
		inBuffer=in.readLine();
		return false;
	    }

	    System.out.println("\nGive number of files to copy: ");
	    inBuffer = in.readLine();
	    int files = Integer.parseInt(inBuffer);

	    // A file count of 0 or less is rejected, e.g. 0 prints the message and returns false.
	    if (files<=0){
		System.out.println("Number of files should be more than zero.");
		inBuffer=in.readLine();
		return false;
	    }

	    System.out.print("\nData is copied to a directory.");

	    // asking target directory from the user and passed to the order
	    File targetDir = InteractiveUtilities.getDirectory();
	    // The directory comes from InteractiveUtilities.getDirectory, and only its absolute path
	    // string is passed to the order.
	    streamOrder.copyNodeData(streamID, nodeID, linkName, files, targetDir.getAbsolutePath());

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
	}catch(NumberFormatException e){
	    System.out.println("Invalid number. "+ e.getMessage());
	    try{
		inBuffer= in.readLine();
	    }catch (IOException ioe){}
	    return false;
	}
	// Reached only when no handler returned, that is, after copyNodeData completed without
	// throwing.
	System.out.println("Order for Copy Node Data given successfully.");
	try {
	    in.readLine();
	} catch (IOException e1) {
	    //Do nothing
	}
	return true;
    }

    /**
     * Returns "copynodedata" to display 
     * @return String "copynodedata" 
     */
    public String  getUsage(){
	return "copynodedata";
    }
}
