/*
 * Batch command that copies the data of one link of one node within a stream into a directory,
 * limited to a given number of files. parse checks that the stream is named by exactly one of -n
 * or -i, and that node, link, directory and a positive file count are all present. execute then
 * turns a stream name into an id through the stream service, resolves the directory and calls the
 * stream orders service. parse must run before execute and getUsage.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;

import java.io.File;
import java.util.List;

/**
 * Copy data of the link specified from the stream specified.
 * 
 */
public class BatchCopyNodeData implements BatchAction {

	private String streamName;
	private StreamId streamID;
	private int nodeID;
	private String linkName;
	private String dirName;
	private int files;
	private ArgumentParser parser;
	private StreamOrders streamOrder;
	private StreamService streamService;

	public BatchCopyNodeData(StreamOrders streamOrder, StreamService streamService) {
		this.streamOrder = streamOrder;
		this.streamService = streamService;
	}

	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "copydata");
		StringArgument nameArg = new StringArgument("-n", "Name of the stream");
		NumberArgument idArg = new NumberArgument("-i", "Stream id");
		NumberArgument nodeArg = new NumberArgument("-o", "Node id");
		StringArgument linkArg = new StringArgument("-l", "Link name");
		StringArgument dirArg = new StringArgument("-d", "Directory name");
		NumberArgument fileArg = new NumberArgument("-f", "Number of files");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		nameArg.setOptFlag("--name");
		idArg.setOptFlag("--id");
		nodeArg.setOptFlag("--node");
		linkArg.setOptFlag("--link");
		dirArg.setOptFlag("--dir");
		fileArg.setOptFlag("--files");
		helpArg.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(cmdArg);
			parser.addArgument(nameArg);
			parser.addArgument(idArg);
			parser.addArgument(nodeArg);
			parser.addArgument(linkArg);
			parser.addArgument(dirArg);
			parser.addArgument(fileArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
			// The name is kept as given and only an id is built here, because looking up a name
			// needs the stream service and is done in execute.
			String val = nameArg.getValue();
			if (val != null) {
				streamName = val;
			}
			// Exactly one stream selector is allowed: neither gives 53000 and both give 53021. For
			// example, -n s1 -i 7 fails, while -i 7 alone sets streamID to StreamId(7).
			if (idArg.getValue() == null) {
				if (streamName == null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
				}
			} else {
				if (streamName != null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
				} else {
					streamID = new StreamId(idArg.getValue().longValue());
				}
			}
			if (nodeArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53004"));
			} else {
				nodeID = nodeArg.getValue().intValue();
			}
			if (linkArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53023"));
			} else {
				linkName = linkArg.getValue();
			}
			if (dirArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53007"));
			} else {
				dirName = dirArg.getValue();
			}
			// A file count of zero or less is rejected with 53025, so -f 0 fails and -f 3 is
			// stored as 3.
			if (fileArg.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53024"));
			}
			files = fileArg.getValue().intValue();
			if (files <= 0) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53025"));
			}

		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		try {
			// When a name was given, streamID is still null from parse, so it is looked up here on
			// each execute. A name the service does not know prints a message and returns false
			// without copying anything.
			if (streamName != null) {
				streamID = this.streamService.getStream(streamName);
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}
			// The directory is resolved through BatchUtilities, and only its path string is handed
			// to copyNodeData. A ToolException from either step is printed and yields false.
			File dir = BatchUtilities.getDirectory(dirName);
			streamOrder.copyNodeData(streamID, nodeID, linkName, files, dir.getPath());
			return true;
		} catch (ToolException e) {
			System.out.println(e);
			return false;
		}
	}

	public String getUsage() {
		return parser.getUsage();
	}
}
