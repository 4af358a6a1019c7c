/*
 * Implements the nodediag command, which changes the DiagnosticLevel setting of one node in one
 * stream. parse checks that the stream is named by exactly one of name or id and that a node id
 * and level are present, then normalises the level. execute resolves a stream name to its id only
 * at run time, through StreamService, and sends the setting through StreamOrders.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.orders.OrderConstants;

import java.util.List;

public class BatchChangeNodeDiagnosticLevel implements BatchAction {
	private StreamOrders streamOrder;
	private StreamService streamService;
	/**
	 * Set by parse when -i is given, or by execute from the stream name. It stays null until one
	 * of those runs.
	 */
	private StreamId streamID;
	private String streamName;
	private int nodeID;
	private String level;
	private ArgumentParser parser;

	public BatchChangeNodeDiagnosticLevel(StreamOrders streamOrder, StreamService streamService) {
		this.streamOrder = streamOrder;
		this.streamService = streamService;
	}

	@Override
	public void parse(String args[]) throws InitException {
		StringArgument c = new StringArgument("-c", "nodediag");
		StringArgument s = new StringArgument("-n", "Name of the stream");
		NumberArgument i = new NumberArgument("-i", "Stream id");
		NumberArgument n = new NumberArgument("-o", "Node id");
		StringArgument l = new StringArgument("-l", "Level of diagnostic: default, none, low, medium, high");
		BooleanArgument h = new BooleanArgument("-h", "Describe command line args");

		c.setOptFlag("--command");
		s.setOptFlag("--name");
		i.setOptFlag("--id");
		n.setOptFlag("--node");
		l.setOptFlag("--level");
		h.setOptFlag("--help");

		try {
			parser = new ArgumentParser();
			parser.addArgument(c);
			parser.addArgument(s);
			parser.addArgument(i);
			parser.addArgument(n);
			parser.addArgument(l);
			parser.addArgument(h);
			List unparsedArgs = parser.parse(args);

			if (!unparsedArgs.isEmpty() || h.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022", unparsedArgs));
			}

			String name = s.getValue();
			if (name != null) streamName = name;

			// Exactly one of -n and -i is accepted. Giving neither raises SYSTEMTOOLS53000, and
			// giving both raises SYSTEMTOOLS53021.
			if (i.getValue() == null) {
				if (streamName == null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
				}
			} else {
				if (streamName != null) {
					throw new InitException(new ELMessage("SYSTEMTOOLS53021"));
				}
				streamID = new StreamId(i.getValue().longValue());
			}

			if (n.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53004"));
			}
			nodeID = n.getValue().intValue();

			if (l.getValue() == null) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53035"));
			}
			level = l.getValue();
			// A recognised level name is replaced by its DiagnosticLevel value. Any other value
			// must be an integer from 0 to 99.
			OrderConstants.DiagnosticLevel d = OrderConstants.DiagnosticLevel.parseLevel(level);
			if (d != null) {
				level = d.getValue();
			} else if (Integer.parseInt(l.getValue()) < 0 || Integer.parseInt(l.getValue()) >= 100) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53036", level));
			} else {
				// A numeric level is repeated three times with commas, so -l 40 is sent as
				// "40,40,40".
				level = l.getValue() + ',' + l.getValue() + ',' + l.getValue();
			}

		} catch (IllegalArgumentException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		}
	}

	@Override
	public boolean execute() {
		try {
			if (streamName != null) {
				// When the stream was given by name, an unknown name is reported here and execute
				// returns false without sending any setting.
				streamID = streamService.getStream(streamName);
				if (streamID == null) {
					System.out.println("No stream with name '" + streamName + "' found.");
					return false;
				}
			}

			// The setting name is fixed; only the stream, node and normalised level change from
			// call to call.
			streamOrder.changeNodeSetting(streamID, nodeID, "DiagnosticLevel", level);
			return true;
		} catch (DBException e) {
			System.out.println(e);
			return false;
		} catch (ToolException e) {
			System.out.println(e);
			return false;
		}
	}

	@Override
	public String getUsage() {
		return parser.getUsage();
	}

}
