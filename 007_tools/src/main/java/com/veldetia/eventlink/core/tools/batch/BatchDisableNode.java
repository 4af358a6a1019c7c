/*
 * Batch command that disables one node in a stream with a stop type of END, ABORT or FLUSH. parse
 * checks that exactly one of stream name or id is given, that a node id is present and that the
 * type is one of the three. execute then looks up a stream name through the stream service if
 * needed, and passes the stream id, node id and type to the stream orders service. parse must run
 * before execute and getUsage.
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

import java.util.List;

/**
 * Disable the node specified from the stream specified.
 * 
 */
public class BatchDisableNode implements BatchAction {

	private String streamName;
	private StreamId streamID;
	private int nodeID;
	/**
	 * After a successful parse this is always one of the upper-case strings END, ABORT or FLUSH.
	 */
	private String type;
	private ArgumentParser parser;
	private StreamOrders streamOrderService;
	private StreamService streamService;

	public BatchDisableNode(StreamService streamService, StreamOrders streamOrderService) {
		this.streamService = streamService;
		this.streamOrderService = streamOrderService;
	}

	public void parse(String[] args) throws InitException {
		StringArgument cmdArg = new StringArgument("-c", "disablenode");
		StringArgument nameArg = new StringArgument("-n", "Name of the stream");
		NumberArgument idArg = new NumberArgument("-i", "Stream id");
		NumberArgument nodeArg = new NumberArgument("-o", "Node id");
		StringArgument typeArg = new StringArgument("-t", "Type of stop");
		BooleanArgument helpArg = new BooleanArgument("-h", "Describe command line args");

		cmdArg.setOptFlag("--command");
		nameArg.setOptFlag("--name");
		idArg.setOptFlag("--id");
		nodeArg.setOptFlag("--node");
		typeArg.setOptFlag("--type");
		helpArg.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(cmdArg);
			parser.addArgument(nameArg);
			parser.addArgument(idArg);
			parser.addArgument(nodeArg);
			parser.addArgument(typeArg);
			parser.addArgument(helpArg);
			List<String> remains = parser.parse(args);
			if (!remains.isEmpty() || helpArg.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", remains));
			}
			String val = nameArg.getValue();
			if (val != null) {
				streamName = val;
			}
			// Neither selector fails with 53000 and both together fail with 53021. Only an id is
			// turned into a StreamId here.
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
			// Matching ignores case and stores the upper-case form, so -t flush becomes FLUSH. An
			// unknown value such as -t stop fails with 53003 naming it, and no -t at all fails
			// with 53002.
			val = typeArg.getValue();
			if (val == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53002"));
			} else if (val.equalsIgnoreCase("END")) {
				type = "END";
			} else if (val.equalsIgnoreCase("ABORT")) {
				type = "ABORT";
			} else if (val.equalsIgnoreCase("FLUSH")) {
				type = "FLUSH";
			} else {
				throw new InitException(new ELMessage("SYSTEMTOOLS53003", val));
			}

		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	public boolean execute() {
		try {
			// streamID is null exactly when a name was given, so the lookup runs only in that
			// case. An unknown name prints a message and returns false before disableNode is
			// called.
			if (streamID == null && streamName != null) {
				streamID = streamService.getStream(streamName);
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}
			streamOrderService.disableNode(streamID, nodeID, type);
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
